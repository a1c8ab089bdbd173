// Stand-in for the JPush SDK (not served by any registry): the push service is an outside server, so this only
// records what the app started and set (public fields a test reads); a tag request is answered only when a test
// calls answerTags, the simulated server's answer.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JPushInterface {
    public static Context initContext;
    public static BasicPushNotificationBuilder notificationBuilder;
    public static final Set<String> tags = new LinkedHashSet<>();
    private static final List<TagAliasCallback> pending = new ArrayList<>();

    /**
     * In this stub, init only records the context; the real JPushInterface.init starts the JPush
     * push service for the app.
     */
    public static void init(Context context) {
        initContext = context;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /** Replaces the device's tags; the answer comes later through the callback. */
    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags.clear();
        tags.addAll(newTags);
        pending.add(callback);
    }

    /** Simulated server: answers every pending tag request with this code. */
    public static void answerTags(int responseCode) {
        List<TagAliasCallback> answer = new ArrayList<>(pending);
        pending.clear();
        for (TagAliasCallback c : answer) {
            c.gotResult(responseCode, null, new LinkedHashSet<>(tags));
        }
    }
}
