/*
 * Drives the Bridge object the page sees, one call at a time, and checks the effect on
 * MainActivity, the window, system services and the JavaScript sent back. Each test edits config
 * before go(), which starts the activity and takes the bridge from the WebView. settle() and
 * idle() let posted work and the drawer's slide finish before anything is asserted. Callbacks are
 * checked through the last evaluated script or the last loaded URL, while system services are
 * driven through Robolectric shadows and a small contacts provider.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.*;
import android.net.*;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.*;
import android.widget.*;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.browser.Bridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.*;
import static android.media.AudioManager.*;
import static android.net.ConnectivityManager.*;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge: page controls, device facts, sound and light, other apps and maps, contacts; the about page. */
public class BridgeTest extends AppTest {
    /**
     * Set by go(); null until the activity has started.
     */
    private Bridge b;

    private void go() {
        start();
        b = bridge();
    }

    /** A second of frames (Robolectric draws nothing: the drawer's slide is stepped as drawing would). */
    private void settle() {
        // Fifty steps of 20 ms advance the clock by one second; computeScroll after each step lets
        // the drawer's scroller move as it would if drawn.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.mDrawerLayout.computeScroll();
        }
    }

    private static void toast(String text) {
        idle();
        // Checks only the newest toast, then resets so a later check cannot see a stale one.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private void cb(String call) {
        // A substring match, so script around the call still passes; on failure the message shows
        // the actual script.
        assertTrue(lastJs(), lastJs().contains("window." + call));
    }

    private void js(String script) {
        // An exact match against the evaluated script, including the javascript: prefix.
        assertEquals("javascript:" + script, lastJs());
    }

    private void loaded(String script) {
        idle();
        // For callbacks the app delivers by loading a javascript: URL rather than by evaluating
        // script.
        assertEquals("javascript:" + script, web().getLastLoadedUrl());
    }

    private int flags(int mask) {
        // Masks the window flags, so the result is 0 or exactly the bits of the mask that are set.
        return main.getWindow().getAttributes().flags & mask;
    }

    private View tab(int i) {
        // Tab indicator views, indexed from 0 in the order the tabs were added.
        return main.mTabHost.getTabWidget().getChildTabViewAt(i);
    }

    private Intent next() {
        // Pops the next started intent from the shadow's queue, so each call consumes one; null
        // when none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void answer(int code, String permission, boolean granted) {
        // Checks that the bridge asked with this request code, then feeds the result back: 0 means
        // granted and -1 denied, as PackageManager defines them.
        assertEquals(code, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(code, new String[]{permission}, new int[]{granted ? 0 : -1});
        idle();
    }

    /** The prompt shows its message; its button opens the app's settings page. */
    private void settingsPrompt(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts the settings intent, which next() then reads.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    private void network(int type, int subtype) {
        // Marks a connected, active network of the given type and subtype, which the bridge's
        // network queries then read.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** An app with a launcher activity; a browser also opens http links. */
    private void install(String pkg, boolean browser) throws Exception {
        // Registers the activity with a filter: MAIN with LAUNCHER for an app, or VIEW with
        // DEFAULT and the http scheme for a browser.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(browser ? Intent.ACTION_VIEW : Intent.ACTION_MAIN);
        filter.addCategory(browser ? Intent.CATEGORY_DEFAULT : Intent.CATEGORY_LAUNCHER);
        if (browser) filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
        // A browser also gets the launcher filter, through one recursive call with browser set to
        // false.
        if (browser) install(pkg, false);
    }

    @Test
    public void pageControlsChangeTheScreen() {
        // Non-opaque bar settings; the switched-off test leaves them at their default and sees the
        // alpha stay at 255.
        config.navBarAlphaStr = config.tabBarAlphaStr = "0.8";
        go();
        // '0' hides the nav bar and the bottom tabs and '1' shows them again; settle() lets the
        // change run before the checks.
        b.controllNavigateLayout("0", "0");
        b.controlBottomTabLayout("0", "0");
        settle();
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
        assertEquals(View.GONE, main.tabhostParent.getVisibility());
        b.controllNavigateLayout("1", "0");
        b.controlBottomTabLayout("1", "0");
        settle();
        assertTrue(main.mNavigateLayout.getHeight() > 0 && main.tabhostParent.getHeight() > 0 && main.tabhostParent.isShown());

        b.navbarColor("#00FF00");
        b.tabbarColor("#FF0000");
        settle();
        // A colour string becomes an opaque ARGB int: #00FF00 gives 0xFF00FF00, applied both to
        // the status bar strip and to the nav bar.
        assertEquals(0xFF00FF00, ((ColorDrawable) main.barHeight.getBackground()).getColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor());
        // The tab colour is checked on the third tab's indicator.
        assertEquals(0xFFFF0000, ((ColorDrawable) tab(2).getBackground()).getColor());
        b.setNavBarAlpha("0.6", "0");
        b.setTabbarAlpha("0.6", "0");
        settle();
        // 0.6 of 255 rounds to 153, checked on the nav bar and on the first tab.
        assertEquals(153, main.mNavigateLayout.getBackground().getAlpha());
        assertEquals(153, tab(0).getBackground().getAlpha());
        b.hideStateBar("0", "0");
        settle();
        // '0' sets FLAG_FULLSCREEN and '1' clears it again.
        assertEquals(FLAG_FULLSCREEN, flags(FLAG_FULLSCREEN));
        b.hideStateBar("1", "0");
        b.setTitleName("新标题", "#0000FF");
        settle();
        assertEquals(0, flags(FLAG_FULLSCREEN));
        assertEquals("新标题", main.title.getText().toString());
        assertEquals(0xFF0000FF, main.title.getCurrentTextColor());
        b.setTitleName("旧标题", "#00F"); // not a colour: the title changes, its colour stays
        settle();
        assertEquals("旧标题", main.title.getText().toString());
        assertEquals(0xFF0000FF, main.title.getCurrentTextColor());

        b.controlLeftMenuLayout("1");
        settle();
        // Opening the drawer takes time, hence settle() before the check.
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        b.controlLeftMenuLayout("0");
        // The close is requested before the lock, and settle() runs both, so the drawer ends shut
        // as well as locked.
        b.controlSlide("1");
        settle();
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals(1, main.mDrawerLayout.getDrawerLockMode(Gravity.LEFT)); // locked closed
        b.controlSlide("2");
        settle();
        assertEquals(0, main.mDrawerLayout.getDrawerLockMode(Gravity.LEFT)); // unlocked

        // The pull-to-refresh view belongs to the page fragment, so it is looked up from that
        // fragment's root view.
        View refresh = page().getRootView().findViewById(R.id.refreshLayout);
        // downRefresh takes effect at once, with no idle before the check.
        b.downRefresh("0", "0");
        assertFalse(refresh.isEnabled());
        b.downRefresh("1", "0");
        assertTrue(refresh.isEnabled());
        b.setScreenOrientation("2");
        assertEquals(0, main.getRequestedOrientation()); // landscape
        b.controlScreenshot("1");
        b.keepBright("1");
        idle();
        // Both flags are checked through one mask; afterwards screenshot '0' clears FLAG_SECURE on
        // its own.
        assertEquals(FLAG_SECURE | FLAG_KEEP_SCREEN_ON, flags(FLAG_SECURE | FLAG_KEEP_SCREEN_ON));
        b.controlScreenshot("0");
        idle();
        assertEquals(0, flags(FLAG_SECURE));

        // JSON for item 1 sets that tab's title; with style 3 its icon ends up hidden, and
        // selectId 1 makes it the current tab.
        b.setBottomMenu("{\"itemId\":1,\"title\":\"消息\",\"style\":\"3\",\"selectId\":1}");
        idle();
        assertEquals("消息", ((TextView) tab(1).findViewById(R.id.tab_title)).getText().toString());
        assertEquals(View.GONE, tab(1).findViewById(R.id.ivTabIcon).getVisibility());
        assertEquals(1, main.mTabHost.getCurrentTab());
    }

    @Test
    public void switchedOffControlsShowTheirToastAndChangeNothing() {
        // Turns off every feature the bridge checks, so each call below is refused.
        config.isJsNavigator = config.isJsBottomTab = config.isjsLeftMenu = config.isJsScreen = false;
        config.jsControlRefresh = config.isJsScreenshot = config.isFinger = false;
        go();
        b.controllNavigateLayout("0", "0");
        b.controlBottomTabLayout("0", "0");
        b.controlLeftMenuLayout("1");
        b.setScreenOrientation("2");
        settle();
        // Four refused calls, each showing a toast; only the text of the latest is checked.
        assertEquals(4, ShadowToast.shownToastCount());
        toast("您没有开通此功能哦");
        assertTrue(main.mNavigateLayout.isShown() && main.tabhostParent.isShown());
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        // -1 is the unspecified default, so the orientation request was not applied.
        assertEquals(-1, main.getRequestedOrientation());
        // Refused refresh and refused fingerprint calls show their own messages.
        b.downRefresh("0", "0"); toast("您没有开启此功能");
        assertTrue(page().getRootView().findViewById(R.id.refreshLayout).isEnabled());
        // The screenshot call is checked only by FLAG_SECURE staying clear, since the fingerprint
        // toast comes right after it.
        b.controlScreenshot("1");
        b.fingerprint("fp"); toast("您没开启此功能");
        assertEquals(0, flags(FLAG_SECURE));
        b.setNavBarAlpha("0.5", "0"); // the opaque nav bar setting
        settle();
        assertEquals(255, main.mNavigateLayout.getBackground().getAlpha());
    }

    @Test
    public void navButtonTakesFunctionAndImageAndFunctionTwoOpensTheAboutPage() {
        go();
        // Left function 'x' with an empty image hides the left menu button.
        b.ctrlNavLeftBtnFun("x", "", "0");
        // Function 2 on the right shows the share button; the check is that its icon was created
        // from R.mipmap.nav_about, not from the URL's image.
        b.ctrlNavRightBtnFun("2", "http://127.0.0.1:1/about.png", "0");
        idle();
        assertEquals(View.GONE, main.mLeftMenu.getVisibility());
        assertEquals(View.VISIBLE, main.share.getVisibility());
        assertEquals(R.mipmap.nav_about, shadowOf(main.share.getDrawable()).getCreatedFromResId());
        main.share.performClick();
        Intent intent = next();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // The about activity is built from the captured intent to check what it shows: the app
        // name, the version name with the code, and an icon.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Telvolio", text(about, R.id.about_name));
        assertEquals("版本 1.0（1）", text(about, R.id.about_version));
        assertNotNull(((ImageView) about.findViewById(R.id.about_icon)).getDrawable());
    }

    @Test
    public void deviceFactsReachThePage() throws Exception {
        go();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // Text with a single quote, double quotes and a newline: the callback gets the single
        // quote and the newline escaped for a single-quoted JS string, while the double quotes
        // pass as they are.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "it's \"ok\"\nnext"));
        b.getClipboardText("cp"); js("cp('it\\'s \"ok\"\\nnext')");
        b.copyText("hello");
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied URL is the address of the loaded page.
        b.copyUrlToClipboard(); toast("复制成功!");
        assertEquals("https://www.example.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Denied first so getDeviceIdentifier asks for the permission; granting it before
        // answering 140 lets the retried read succeed, and the id arrives through a loaded URL.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        b.getDeviceIdentifier("di");
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        answer(140, READ_PHONE_STATE, true);
        loaded("di('860000000000001')");
        // Phone info returns as JSON that holds the same device id.
        b.setJsPhoneInfo("pi");
        assertTrue(lastJs().contains("\"deviceId\":\"860000000000001\""));
        // Denied again, the bridge now shows the settings prompt.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        b.getDeviceIdentifier("di");
        settingsPrompt("需要您开启电话权限!");

        // Version code and name come from the built manifest, and getBuild returns the code
        // directly.
        b.getVersionCode("vc"); cb("vc('1')");
        b.getVersionName("vn"); cb("vn('1.0')");
        assertEquals("1", b.getBuild());
        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // The SSID goes into a double-quoted JS string, so inner double quotes are
        // backslash-escaped and the single quote is left alone.
        b.getWifiSSID("ws"); js("ws(\"HomeNet\");");
        shadowOf(wifi).setSSID("Joe's \"Net\"");
        b.getWifiSSID("ws"); js("ws(\"Joe's \\\"Net\\\"\");");

        // Mobile LTE reports as '4G', and netWorkState reports 2 for it.
        network(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        b.getNetType("nt"); cb("nt('4G')");
        b.netWorkState("ns"); js("ns(2)");
        network(TYPE_WIFI, 0);
        // openNetListen registers a receiver that reports the type on each connectivity broadcast;
        // after closeNetListen the next broadcast reaches nothing, so the last script still says
        // wifi.
        b.openNetListen("nl");
        idle();
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        cb("nl('wifi')");
        b.closeNetListen();
        idle();
        network(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        cb("nl('wifi')");

        // Clearing first empties the cache, so the size after writing is exactly the 3000-byte
        // file, formatted as the platform formats file sizes.
        b.cleanCache(); toast("缓存已清除");
        File cached = new File(main.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[3000]);
        b.getCacheSize("cs"); js("cs('" + Formatter.formatFileSize(main, 3000) + "')");
        b.cleanCache();
        idle();
        // The second clear removes the written file.
        assertFalse(cached.exists());
    }

    @Test
    public void soundLightVibrationAndFingerprint() {
        go();
        AudioManager audio = main.getSystemService(AudioManager.class);
        // System volume is set to 1 of its maximum.
        audio.setStreamVolume(STREAM_SYSTEM, 1, 0);
        b.getVolume("v"); js("v('1')");
        // '0.5' sets half the maximum, rounded down by integer division; the unparsable 'x' then
        // changes nothing.
        b.setVolume("0.5");
        b.setVolume("x");
        assertEquals(audio.getStreamMaxVolume(STREAM_SYSTEM) / 2, audio.getStreamVolume(STREAM_SYSTEM));
        // '1' sets music to its maximum and '-1' leaves it there, so the read gives the maximum.
        b.setMusicVolume("1");
        b.setMusicVolume("-1");
        b.getMusicVolume("mv"); cb("mv('" + audio.getStreamMaxVolume(STREAM_MUSIC) + "')");

        ContentResolver cr = app.getContentResolver();
        Settings.System.putInt(cr, SCREEN_BRIGHTNESS, 100);
        b.getBrightness("br"); cb("br('100')");
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // With WRITE_SETTINGS refused, setBrightness opens the system write-settings page and
        // leaves the value at 100.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        b.setBrightness("200", "1");
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next().getAction());
        assertEquals(100, Settings.System.getInt(cr, SCREEN_BRIGHTNESS, 0));
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once allowed, '200' with mode '1' writes the system setting, while '51' with mode '0'
        // sets only this window, 51/255 = 0.2; getBrightness then reads the window's 51, not the
        // system's 200.
        b.setBrightness("200", "1");
        b.setBrightness("51", "0");
        idle();
        assertEquals(200, Settings.System.getInt(cr, SCREEN_BRIGHTNESS, 0));
        assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        b.getBrightness("br"); cb("br('51')");

        b.msgRing(); // no sound to play: nothing happens
        final MediaPlayer[] ring = new MediaPlayer[1];
        // The listener captures the MediaPlayer that msgRing creates, so the test can check that
        // it plays.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                ring[0] = player;
            }
        });
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Media info for the default notification sound lets the shadow player prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
        // A ring volume above zero for the second msgRing.
        app.getSystemService(AudioManager.class).setStreamVolume(STREAM_RING, 5, 0);
        b.msgRing();
        assertTrue(ring[0].isPlaying());
        b.vibrator();
        idle();
        // The pattern alternates off and on: wait 100 ms, vibrate 400 ms, twice.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        // With '1', a pause and resume requests no audio focus; after '0' the same cycle requests
        // it.
        b.audioBackstage("1");
        controller.pause().resume();
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        b.audioBackstage("0");
        controller.pause().resume();
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());

        // The shadow is extracted directly because hardware and enrolled prints are set on it.
        ShadowFingerprintManager finger = Shadow.extract(main.getSystemService(FingerprintManager.class));
        // No hardware answers '0' and hardware answers '1'; with no enrolled prints, fingerprint()
        // loads its callback with '0' at once.
        b.checkFingerprint("fc"); cb("fc('0')");
        finger.setIsHardwareDetected(true);
        b.checkFingerprint("fc"); cb("fc('1')");
        b.fingerprint("none"); loaded("none(\"0\")");
        // With one enrolled print it prompts with a toast, and success loads the callback with
        // '1'.
        finger.setDefaultFingerprints(1);
        b.fingerprint("ok"); toast("请按下指纹按钮识别");
        finger.authenticationSucceeds();
        loaded("ok(\"1\")");
        // Each failure counts down the tries left: the first leaves two, and the third loads the
        // callback with '0'.
        b.fingerprint("bad");
        finger.authenticationFails();
        toast("还可以尝试2次");
        finger.authenticationFails();
        finger.authenticationFails();
        loaded("bad(\"0\")");
    }

    @Test
    public void otherAppsBrowsersAndMaps() throws Exception {
        go();
        String url = "https://www.example.com/x";
        // Before anything is installed, the app check returns code 0 and the WX check 0, and
        // opening the 'UC' browser answers '1' with a toast.
        b.checkAppInstalled("ci", "com.demo.app"); cb("ci('{code:0,app:com.demo.app}')");
        b.checkWX("wx"); js("wx(0);");
        b.openBrowser("ob", "UC", url); cb("ob('1')"); toast("未安装指定浏览器");
        // A launcher activity for each package the checks look for.
        install("com.demo.app", false);
        install("com.tencent.mm", false);
        install("com.eg.android.AlipayGphone", false);
        b.checkAppInstalled("ci", "com.demo.app"); cb("ci('{code:1,app:com.demo.app}')");
        b.openApp("com.demo.app", "oa"); cb("oa('{code:1,app:com.demo.app}')");
        assertEquals("com.demo.app", next().getComponent().getPackageName());
        // With isCheckAppInstall off, openApp starts nothing.
        config.isCheckAppInstall = false;
        b.openApp("com.demo.app", "oa"); // the setting is off
        assertNull(next());
        b.checkWX("wx"); js("wx(1);");
        b.checkZFB("zfb"); js("zfb(1);");

        // Each browser type maps to one package; once that package is installed, openBrowser
        // answers '0' and starts it on the URL.
        String[] types = {"UC", "QQ", "Google"}, browsers = {"com.UCMobile", "com.tencent.mtt", "com.android.chrome"};
        for (int i = 0; i < 3; i++) {
            install(browsers[i], true);
            b.openBrowser("ob", types[i], url);
            cb("ob('0')");
            Intent opened = next();
            assertEquals(browsers[i], opened.getComponent().getPackageName());
            assertEquals(url, opened.getDataString());
        }
        // 'SYS' names no browser, so only the opened URL is checked.
        b.openBrowser("ob", "SYS", url); cb("ob('0')");
        assertEquals(url, next().getDataString());
        // The chooser lists every activity that opens http links, here the three browsers
        // installed above, and picking an item opens the URL in that package.
        b.awakeOtherWebview(url);
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getCount());
        list.performItemClick(null, 1, 1);
        Intent chosen = next();
        assertEquals(((ResolveInfo) list.getItemAtPosition(1)).activityInfo.packageName, chosen.getComponent().getPackageName());
        assertEquals(url, chosen.getDataString());

        // Parallel arrays: map type, its package, and a fragment expected in the route to
        // destination 3,4.
        String[] maps = {"GDMap", "GGMap", "TXMap", "BDMap"};
        String[] pkgs = {"com.autonavi.minimap", "com.google.android.apps.maps", "com.tencent.map", "com.baidu.BaiduMap"};
        String[] routes = {"dlat=3&dlon=4", "daddr=3,4", "tocoord=3,4", "latlng:3,4"};
        for (int i = 0; i < 4; i++) {
            // %d takes the code: 0 before the map app is installed and 1 after.
            String result = "('{code:%d,mapType:" + maps[i] + "}')";
            b.checkMap("cm", maps[i]);
            cb("cm" + String.format(result, 0));
            install(pkgs[i], false);
            b.checkMap("cm", maps[i]);
            cb("cm" + String.format(result, 1));
            b.openMap("om", maps[i]);
            cb("om" + String.format(result, 1));
            assertNotNull(next());
            // Start 1,2 and destination 3,4; the first three maps start an intent whose URI holds
            // the route, while the fourth sends it to the page as script once one posted task
            // runs.
            b.navMap("1", "2", "3", "4", "nm", maps[i]);
            if (i == 3) shadowOf(Looper.getMainLooper()).runOneTask(); // Baidu's route goes through the page
            String route = i < 3 ? next().getDataString() : web().getLastEvaluatedJavascript();
            assertTrue(route, route.contains(routes[i]));
            cb("nm" + String.format(result, 1));
        }
        // An empty map type is refused with a toast.
        b.checkMap("cm", ""); toast("请输入地图类型");
    }

    @Test
    public void contactsAfterThePermission() {
        // Registered under the contacts authority before the activity starts, so the bridge's
        // queries and inserts reach this provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        go();
        shadowOf(app).denyPermissions(READ_CONTACTS, WRITE_CONTACTS);
        String zhang = "{\"name\":\"张三\",\"phones\":[\"13800000000\"]}";
        // Write access denied: request 10125 is answered no and the settings prompt follows; once
        // granted, the add answers '1'.
        b.addContact(zhang, "ac");
        answer(10125, WRITE_CONTACTS, false);
        settingsPrompt("需要您开启修改联系人权限");
        shadowOf(app).grantPermissions(WRITE_CONTACTS);
        b.addContact(zhang, "ac"); cb("ac('1')");
        // A JSON array in place of an object is rejected with a toast.
        b.addContact("[1]", "ac"); toast("联系人信息有误");

        b.getAllContacts("all");
        answer(10122, READ_CONTACTS, false);
        settingsPrompt("需要您开启读取联系人权限");
        shadowOf(app).grantPermissions(READ_CONTACTS);
        // Reading all contacts returns the one added, in the same JSON form, inside an array.
        b.getAllContacts("all"); cb("all('[" + zhang + "]')");
        b.getSingleContacts("one");
        // getSingleContacts starts a pick with request code 10124; a result pointing at contact 1
        // gives that contact's JSON.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(10124, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, -1, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        cb("one('" + zhang + "')");
    }

    /** Contacts provider: rows {id, name, phone}; contacts[/id] gives id and name, data/phones id and phone. */
    public static class Contacts extends ContentProvider {
        /**
         * A row's id is its index + 1, and rows are never removed.
         */
        final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            List<String> path = uri.getPathSegments();
            // Phone queries use the data path and take the contact id from the first selection
            // argument; contact queries take it from the second path segment, and with no id every
            // row matches.
            boolean phones = path.get(0).equals("data");
            String id = phones ? (args == null ? null : args[0]) : path.size() > 1 ? path.get(1) : null;
            // Values go under the caller's columns in order, so the projection must name the id
            // column first and one other column.
            for (String[] r : rows) if (id == null || id.equals(r[0])) cursor.addRow(new Object[]{r[0], r[phones ? 2 : 1]});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // An insert without a raw contact id adds a row whose id is its 1-based position, so
            // the first contact gets 1; inserts carrying that id fill DATA1 into the name when the
            // mimetype ends in 'name', otherwise into the phone.
            String id = values.getAsString(Data.RAW_CONTACT_ID);
            if (id == null) rows.add(new String[]{id = String.valueOf(rows.size() + 1), null, null});
            else rows.get(Integer.parseInt(id) - 1)[values.getAsString(Data.MIMETYPE).endsWith("name") ? 1 : 2] = values.getAsString(Data.DATA1);
            // The returned URI ends in the new or given id.
            return Uri.withAppendedPath(uri, id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
