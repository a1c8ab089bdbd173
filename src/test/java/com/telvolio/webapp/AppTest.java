/*
 * Abstract base for Robolectric tests of the app. Before each test it clears the static singletons
 * and shared fields that would otherwise carry state from one test into the next. It then builds a
 * fresh AppConfig, which a test may edit before calling start(). After each test the activity is
 * taken down. The helpers reach the current tab's WebView through its shadow.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.utils.OverrideUrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: fresh singletons and settings per test, MainActivity started as the app starts it, and
 * the page's side (the registered bridge object, the JavaScript the app sends to the page).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected AppConfig config;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void freshApp() throws Exception {
        // Nulling these static instance fields makes the next lookup build a new object; each name
        // must match a field declared on that class, or setStatic throws NoSuchFieldException.
        setStatic(AppConfig.class, "instance", null);
        setStatic(ShareManage.class, "mInstance", null);
        setStatic(LoginManage.class, "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        // Static fields the app writes while running, set to fixed starting values so one test's
        // writes cannot reach another.
        Constants.js_data = null;
        Constants.js_callback = null;
        Constants.object = null;
        Constants.QRCODE_TYPE = 1;
        Constants.controlQRCodeResult = "1";
        Constants.NetCallBackMethod = "";
        Constants.AUDIO_SWITCH = "";
        Constants.replaceMap.clear();
        OverrideUrlUtils.qqShareCB = null;
        MainActivity.jsCallbackMethod = null;
        app = RuntimeEnvironment.getApplication();
        config = AppConfig.getInstance(app);
        config.isTimeout = false;
    }

    @After
    public void closeApp() {
        // Null when a test never called start().
        if (controller != null) {
            // Takes the activity through pause and stop before destroy, the order the lifecycle
            // expects.
            controller.pause().stop().destroy();
        }
    }

    /** Starts MainActivity from the manifest with the (possibly edited) settings. */
    protected MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so settings edited on config
        // before this call apply from the first screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs work that MainActivity posted during startup before the test looks at anything.
        idle();
        return main;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected WebFragment page() {
        return main.getWebFragment();
    }

    /** The system WebView of the current tab, for either engine. */
    protected WebView webView() {
        // Uses the system WebView when the page has one, otherwise the X5 browser's view, which
        // must then be a system WebView for the cast and shadowOf to work.
        return page().getLocalBrowser() != null ? page().getLocalBrowser() : (WebView) page().getX5Browser().getView();
    }

    protected ShadowWebView web() {
        return shadowOf(webView());
    }

    /** What the page calls as window.local_telvolio_obj. */
    protected Bridge bridge() {
        return (Bridge) web().getJavascriptInterface("local_telvolio_obj");
    }

    /** The last script the app ran in the page. */
    protected String lastJs() {
        // Idles first so scripts posted to the main looper have already run.
        idle();
        return web().getLastEvaluatedJavascript();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible allows a private static to be written, with null as the receiver.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
