/*
 * Tests how the app picks and starts a push client from the configured push type and the device
 * manufacturer, and how page requests for tags and tokens reach those clients and come back to
 * page callbacks. Each test restarts the app through startOn, which tears down the previous
 * screen, resets the recorded static state of JPushInterface, MiPushClient, HMSAgent and
 * PushComponent, and sets the manufacturer before start() runs. The tests then drive the SDK
 * classes' answer methods and read lastJs() for the JavaScript call that reaches the page. The
 * real manufacturer is captured per test instance and restored afterwards, so later tests see the
 * original value.
 */
package com.telvolio.webapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.huawei.android.hms.agent.HMSAgent;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.component.PushComponent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTest {
    private final String maker = Build.MANUFACTURER;

    @Before
    public void freshClients() {
        // Each SDK class keeps its recorded calls in static fields that outlive a single app
        // start, so they are cleared before every test and again on every restart.
        clear(JPushInterface.class, "initContext", "notificationBuilder", "tags", "pending");
        clear(MiPushClient.class, "registeredContext", "callback", "topics", "pending");
        clear(HMSAgent.class, "connectedActivity", "tags", "pendingToken", "pendingTags");
        // The token counter is a number, so it is set to zero here instead of going through clear,
        // which would write null.
        HMSAgent.tokenRequests = 0;
        clear(PushComponent.class, "hwContext");
    }

    @After
    public void oldMaker() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
    }

    /**
     * Collections are emptied in place so that any code holding the same instance sees them empty;
     * every other field is set to null.
     */
    private static void clear(Class<?> type, String... names) {
        for (String name : names) {
            Object value = ReflectionHelpers.getStaticField(type, name);
            if (value instanceof Collection) ((Collection<?>) value).clear();
            else ReflectionHelpers.setStaticField(type, name, null);
        }
    }

    /**
     * The earlier activity goes through pause, stop and destroy first, and the client state is
     * reset before the new start. The manufacturer and push type are set before start(), because
     * the assertions after each start show the client is chosen during startup.
     */
    private void startOn(String manufacturer, String pushType) {
        if (controller != null) controller.pause().stop().destroy();
        freshClients();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        config.pushType = pushType;
        start();
    }

    @Test
    public void eachPushTypeStartsItsClientOnlyOnItsMakersDevice() {
        // Type "1" starts JPushInterface even on a device reporting "Xiaomi", with the launcher
        // icon, default sound and a channel whose sound is the system default, and does not
        // register MiPushClient.
        startOn("Xiaomi", "1");
        assertSame(app, JPushInterface.initContext);
        assertEquals(R.mipmap.ic_launcher, JPushInterface.notificationBuilder.statusBarDrawable);
        assertTrue((JPushInterface.notificationBuilder.notificationDefaults & Notification.DEFAULT_SOUND) != 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel(PushComponent.CHANNEL).getSound());
        assertNull(MiPushClient.registeredContext);

        // Type "2" registers MiPushClient only when the manufacturer is "Xiaomi", and in that case
        // JPushInterface stays uninitialised.
        startOn("Huawei", "2");
        assertNull(MiPushClient.registeredContext);
        startOn("Xiaomi", "2");
        assertSame(app, MiPushClient.registeredContext);
        assertEquals(app.getString(R.string.mipush_app_id), MiPushClient.appId);
        assertNull(JPushInterface.initContext);

        // Type "3" connects HMSAgent to the main activity only on a "Huawei" device.
        startOn("Xiaomi", "3");
        assertNull(HMSAgent.connectedActivity);
        startOn("Huawei", "3");
        assertSame(main, HMSAgent.connectedActivity);

        // With push switched off, even the matching device and type connect nothing.
        config.isPush = false;
        startOn("Huawei", "3");
        assertNull(HMSAgent.connectedActivity);
    }

    @Test
    public void registerPushTagSetsBothTagsAndTheAnswerReachesTheCallback() {
        startOn("Xiaomi", "1");
        // The tag string is split on commas. JPushInterface and HMSAgent hold sets, so only
        // membership is checked, while MiPushClient topics are a list, so their order "a" then "b"
        // is checked too.
        bridge().registerPushTag("a,b", "onTags");
        assertEquals(new LinkedHashSet<>(Arrays.asList("a", "b")), JPushInterface.tags);
        JPushInterface.answerTags(0);
        // The client's numeric result is passed to the named page function as a quoted string, for
        // example 0 becomes window.onTags('0').
        assertTrue(lastJs(), lastJs().contains("window.onTags('0')"));

        startOn("Xiaomi", "2");
        bridge().registerPushTag("a,b", "onMi");
        assertEquals(Arrays.asList("a", "b"), MiPushClient.topics);
        MiPushClient.answerSubscribe(0);
        assertTrue(lastJs(), lastJs().contains("window.onMi('0')"));

        startOn("Huawei", "3");
        bridge().registerPushTag("a,b", "onHw");
        assertEquals(new LinkedHashSet<>(Arrays.asList("a", "b")), HMSAgent.tags);
        // A non-zero code such as 907 reaches the page unchanged.
        HMSAgent.answerTags(907);
        assertTrue(lastJs(), lastJs().contains("window.onHw('907')"));
    }

    @Test
    public void emptyTagsDoNothingAndSwitchedOffPushShowsTheToast() {
        startOn("Huawei", "1");
        int toasts = ShadowToast.shownToastCount();
        String js = lastJs();
        // An empty tag string with an empty callback adds no JavaScript call and no toast, even
        // after the client answers.
        bridge().registerPushTag("", "");
        JPushInterface.answerTags(0);
        assertEquals(js, lastJs());
        assertEquals(toasts, ShadowToast.shownToastCount());

        config.isPushTag = false;
        // With tagging off, or with push off, each call shows a toast, which gives two more toasts
        // than before, and no tag reaches the client.
        bridge().registerPushTag("a", "cb");
        assertEquals("您没有开通此功能！", ShadowToast.getTextOfLatestToast());
        config.isPushTag = true;
        config.isPush = false;
        bridge().registerPushTag("b", "cb");
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(JPushInterface.tags.isEmpty());

        config.isPush = true;
        // On a "Huawei" device with push type "1", a token request does not go to HMSAgent.
        bridge().getToken("onToken");
        assertEquals(0, HMSAgent.tokenRequests);
    }

    @Test
    public void getTokenWithHuaweiPushSendsTheTokenToTheCallback() {
        startOn("Huawei", "3");
        bridge().getToken("onToken");
        // Exactly one token request is made, and the token given to answerToken is passed as-is to
        // the callback.
        assertEquals(1, HMSAgent.tokenRequests);
        HMSAgent.answerToken("hw-T0k");
        assertTrue(lastJs(), lastJs().contains("window.onToken('hw-T0k')"));
    }
}
