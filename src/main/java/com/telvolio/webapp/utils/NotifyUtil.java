package com.telvolio.webapp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.telvolio.kbreqrp.R;

/**
 * 下载进度通知：notify_progress 开始，notify_progress(max, progress, ..) 更新进度条，notify_progress_ok 结束
 */
public class NotifyUtil {
    private static final String CHANNEL_ID = "download";
    private final Context context;
    private final NotificationManager manager;
    private NotificationCompat.Builder builder;
    private int notifyId;

    public NotifyUtil(Context context, int id) {
        this.context = context;
        this.notifyId = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.qr_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * 显示一条带进度条的下载通知
     */
    public void notify_progress(PendingIntent pendingIntent, int smallIcon, String ticker, String title, String content,
                                boolean sound, boolean vibrate, boolean lights, int id) {
        notifyId = id;
        int defaults = 0;
        if (sound) defaults |= Notification.DEFAULT_SOUND;
        if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
        if (lights) defaults |= Notification.DEFAULT_LIGHTS;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager.notify(notifyId, builder.build());
    }

    /**
     * 更新进度条
     */
    public void notify_progress(int max, int progress, boolean indeterminate) {
        if (builder == null) return;
        builder.setProgress(max, progress, indeterminate);
        manager.notify(notifyId, builder.build());
    }

    /**
     * 下载结束：去掉进度条，显示结束文字
     */
    public void notify_progress_ok(String text) {
        if (builder == null) return;
        builder.setProgress(0, 0, false).setContentText(text).setOngoing(false).setAutoCancel(true);
        manager.notify(notifyId, builder.build());
    }
}
