/*
 * Watches the external image collection and, on each change, reads the newest image path again. A
 * path that differs from the last one seen and whose lowercase form contains "screenshot" is
 * posted on the default EventBus as a "screenshort_send" message carrying that path. start()
 * registers the observer and returns it, and the caller must pass it back to stop() to unregister.
 * lastPath is static, so every observer that is started shares it.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.telvolio.webapp.modes.EventBusMessage;

import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 截屏监听: 观察媒体库图片变化, 新的截屏图片路径以 "screenshort_send" 消息发出 (WebFragment 转给 js_callback).
 */
public class ScreenshortUtils {
    public static String js_callback;
    private static String lastPath; // 已处理过的最新图片, 避免重复发送

    public static ContentObserver start(Activity activity) {
        final ContentResolver resolver = activity.getContentResolver();
        lastPath = newestImage(resolver); // 开启前已有的图片不算新截屏
        // The main-looper handler makes onChange run on the main thread.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                String path = newestImage(resolver);
                // One new image can trigger several onChange calls, and comparing with lastPath
                // turns the repeats into no-ops.
                if (path == null || path.equals(lastPath)) return;
                // lastPath moves forward for every new image, screenshot or not, so only the
                // newest image at each change is ever tested.
                lastPath = path;
                // Locale.ROOT keeps the lowercasing independent of the device language, so
                // ".../Screenshots/Screenshot_1.png" matches.
                if (path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                    EventBusMessage message = EventBusMessage.Factory.factory("screenshort_send");
                    message.setObject(path);
                    EventBus.getDefault().post(message);
                }
            }
        };
        // true also delivers changes reported on individual item URIs below the collection.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        return observer;
    }

    public static void stop(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    // 媒体库中最新一张图片的路径
    private static String newestImage(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // Rows are sorted by DATE_ADDED descending, so the first row is the newest; an empty
            // collection or a null cursor gives null, which onChange ignores.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) { // 无存储权限
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
