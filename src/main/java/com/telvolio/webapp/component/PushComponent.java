/*
 * Starts and drives one of three push SDKs (JPush, MiPush, HMS) and turns their asynchronous
 * results into local broadcasts. Each SDK has its own start-up: jpushInt and registMiPush set the
 * notification icon and defaults, while hwInit connects HMS and stores the application context
 * that hwGetToken later needs. setTag picks the SDK from AppConfig.pushType: JPush results carry
 * their own callback name, while MiPush and HMS results go out as a single code on the MI_TAG
 * action, with the callback name left in Constants.js_callback. MiPush reports one result per tag,
 * so miPending and miCode fold them into one broadcast.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.huawei.android.hms.agent.HMSAgent;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.TagPushModel;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 推送: 极光(1)、小米(2)、华为(3) 客户端的启动, 标签, 华为 token. 结果以本地广播交给 WebFragment.
 */
public class PushComponent {
    /**
     * Local broadcast actions; receivers must register for these exact strings.
     */
    public static final String JPUSH_TAG = "com.com.jsyh.pushlibrary.jpush.setTag";
    public static final String MI_TAG = "com.telvolio.webapp.activity.MainActivity.Mi";
    public static final String HW_TOKEN = "hw_push_callback";
    /**
     * Notification channel id used on Android 8 and later.
     */
    public static final String CHANNEL = "push";

    private static Context hwContext; // 华为推送已连接时的应用上下文
    private static int miPending; // 小米: 还未回答的标签订阅
    /**
     * Latest nonzero subscribe result in the current MiPush batch, 0 while all have succeeded.
     */
    private static long miCode;

    public static void jpushInt(Context context, boolean sound, int iconRes, int soundRawId) {
        // The application context is passed so the SDK holds no reference to the calling Activity.
        JPushInterface.init(context.getApplicationContext());
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context.getApplicationContext());
        builder.statusBarDrawable = iconRes;
        // Also creates the notification channel on Android 8 and later as a side effect.
        builder.notificationDefaults = notificationDefaults(context, sound, soundRawId);
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    public static void registMiPush(Context context, boolean sound, int iconRes, int soundRawId) {
        final Context app = context.getApplicationContext();
        MiPushClient.registerPush(app, context.getString(R.string.mipush_app_id), context.getString(R.string.mipush_app_key),
                new MiPushClient.MiPushClientCallback() {
                    @Override
                    public void onSubscribeResult(long code, String reason, String topic) {
                        // A success (0) never clears an earlier failure code.
                        if (code != 0) {
                            miCode = code;
                        }
                        // The miPending > 0 guard ignores results outside a setTag batch. Example:
                        // three tags answering 0, 7 and 0 give one broadcast, after the third,
                        // with code 7.
                        if (miPending > 0 && --miPending == 0) { // 所有标签都有了结果
                            send(app, new Intent(MI_TAG).putExtra("code", String.valueOf(miCode)));
                        }
                    }
                });
        MiPushClient.setLocalNotificationType(app, notificationDefaults(context, sound, soundRawId));
        MiPushClient.setNotificationIcon(app, iconRes);
    }

    public static void hwInit(Activity activity) {
        // Keeps the application context rather than the Activity, though connect itself needs the
        // Activity.
        hwContext = activity.getApplicationContext();
        HMSAgent.connect(activity);
    }

    /** token 以广播 hw_push_callback (token) 返回 */
    public static void hwGetToken() {
        final Context app = hwContext;
        if (app == null) { // 华为推送没有启动
            return;
        }
        HMSAgent.getToken(new HMSAgent.ResultHandler() {
            @Override
            public void onResult(int rtnCode, String token) {
                // Any nonzero rtnCode produces no broadcast.
                if (rtnCode == 0) {
                    send(app, new Intent(HW_TOKEN).putExtra("token", token));
                }
            }
        });
    }

    public static void setJPushTagResult(Context context, ViewGroup webview, String callback, String result) {
        if (!TextUtils.isEmpty(callback)) {
            // Nothing is posted to the page when no callback name is given.
            JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(callback, result));
        }
    }

    /** 在当前类型的推送客户端上设置标签; 结果经 WebFragment 收听的广播回到页面 */
    public static void setTag(Context context, TagPushModel model) {
        final Context app = context.getApplicationContext();
        final String callback = model.getCallbackMethod();
        // Stored globally because MiPush and HMS broadcasts carry only a code; a later setTag
        // overwrites it.
        Constants.js_callback = callback;
        // Tags are trimmed, blank ones dropped and duplicates removed in first-seen order, e.g. ["
        // a ", "", "a", "b"] becomes {a, b}.
        Set<String> tags = new LinkedHashSet<>();
        for (String tag : model.getTag()) {
            if (!TextUtils.isEmpty(tag.trim())) {
                tags.add(tag.trim());
            }
        }
        // An unknown or unset push type does nothing and broadcasts no result.
        String type = AppConfig.getInstance(context).pushType;
        if ("1".equals(type)) {
            JPushInterface.setTags(app, tags, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> result) {
                    send(app, new Intent(JPUSH_TAG).putExtra("callback", callback).putExtra("result", String.valueOf(responseCode)));
                }
            });
        } else if ("2".equals(type)) {
            // The batch is reset before subscribing; with no tags miPending stays 0 and no MI_TAG
            // broadcast follows.
            miPending = tags.size();
            miCode = 0;
            for (String tag : tags) {
                // Each subscription answers through the onSubscribeResult callback passed to
                // registerPush in registMiPush.
                MiPushClient.subscribe(app, tag, null);
            }
        } else if ("3".equals(type)) { // 华为: 结果码同小米的广播, 回到 Constants.js_callback
            HMSAgent.setTags(tags, new HMSAgent.ResultHandler() {
                @Override
                public void onResult(int rtnCode, String value) {
                    // HMS answers once for the whole tag set, so its code is broadcast directly.
                    send(app, new Intent(MI_TAG).putExtra("code", String.valueOf(rtnCode)));
                }
            });
        }
    }

    private static void send(Context context, Intent intent) {
        // Local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** 通知的默认效果; Android 8 起声音(自定义 raw 或系统提示音)在通知渠道上 */
    private static int notificationDefaults(Context context, boolean sound, int soundRawId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its sound unchanged, so the first
            // call's sound choice stays in effect.
            NotificationChannel channel = new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT);
            Uri uri = soundRawId <= 0 ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + context.getPackageName() + "/" + soundRawId);
            // sound false gives the channel no sound at all.
            channel.setSound(sound ? uri : null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Vibrate and lights are always set, sound only when enabled: DEFAULT_VIBRATE 2 |
        // DEFAULT_LIGHTS 4 gives 6, plus DEFAULT_SOUND 1 gives 7.
        return Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | (sound ? Notification.DEFAULT_SOUND : 0);
    }
}
