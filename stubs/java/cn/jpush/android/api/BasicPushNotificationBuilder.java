// Stand-in for the JPush SDK (not served by any registry): how the client's notifications look (icon, defaults).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public final Context context;
    public int statusBarDrawable;
    /** android.app.Notification DEFAULT_* flags (sound, vibrate, lights). */
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}
