// Stand-in for the Xiaomi MiPush SDK (not served by any registry): the push service is an outside server, so this
// only records the registration, notification settings and subscribed topics (public fields a test reads); each
// subscription is answered only when a test calls answerSubscribe, the simulated server's answer.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
    public static Context registeredContext;
    public static String appId, appKey;
    public static int notificationType, notificationIcon;
    public static final List<String> topics = new ArrayList<>();
    private static MiPushClientCallback callback;
    private static final List<String> pending = new ArrayList<>();

    public interface MiPushClientCallback {
        /** code 0: subscribed. */
        void onSubscribeResult(long code, String reason, String topic);
    }

    public static void registerPush(Context context, String appId, String appKey, MiPushClientCallback callback) {
        registeredContext = context;
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        MiPushClient.callback = callback;
    }

    /** android.app.Notification DEFAULT_* flags of the client's notifications. */
    public static void setLocalNotificationType(Context context, int type) {
        notificationType = type;
    }

    public static void setNotificationIcon(Context context, int iconRes) {
        notificationIcon = iconRes;
    }

    public static void subscribe(Context context, String topic, String category) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        pending.add(topic);
    }

    /** Simulated server: answers every pending subscription with this code (nothing is answered before registerPush). */
    public static void answerSubscribe(long code) {
        if (callback == null) {
            return;
        }
        List<String> answer = new ArrayList<>(pending);
        pending.clear();
        for (String topic : answer) {
            callback.onSubscribeResult(code, code == 0 ? null : "error " + code, topic);
        }
    }
}
