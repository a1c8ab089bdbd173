/*
 * Drives the WebView callbacks of the running app directly under Robolectric and checks how its
 * page and main activity respond: progress bar or loading dialog, title, error page, timeout
 * dialog, pull-to-refresh, bars hiding on scroll, request interception, external-scheme links,
 * script injection, download permission and WebView settings. Each test changes the shared config
 * object before or after start(). The parameterized runner repeats every test once for each
 * webViewType value, which the @Before method writes into config. The started() and finished()
 * helpers call the client the app installed on the shadow WebView and then call idle(), so posted
 * UI work has run before the assertions.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.service.DownloadFileExcutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page feedback, ad filter, local replacement, links, plz.js and download links: each test runs on both engines. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrowserTest extends AppTest {
    /**
     * The tab's home page. The progress test expects a load of exactly this URL to keep the tab's
     * fixed title.
     */
    private static final String HOME = "https://www.example.com/";
    private final String engine;

    /**
     * Every test runs twice, with webViewType "0" and "1". The name pattern puts the value into
     * the reported test name, so a failure shows which engine it came from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "webViewType {0}")
    public static List<Object[]> engines() {
        return Arrays.asList(new Object[]{"0"}, new Object[]{"1"});
    }

    public BrowserTest(String engine) {
        this.engine = engine;
    }

    /**
     * Runs before each test body, so the engine choice is already in config when the test calls
     * start().
     */
    @Before
    public void engine() {
        config.webViewType = engine;
    }

    /** Records the app's setting of the WebView's remote debugging. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Boxed so a test can tell "never called" (null) from an explicit false. It is static
         * because the shadowed method is static, so it outlives a single test and each test must
         * reset it.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void pagesCanBeDebuggedInDebuggableBuildsOnly() {
        // Reset, since the static value would otherwise carry over from an earlier test or from
        // the other engine's run.
        DebuggingShadow.enabled = null;
        start();
        // A non-debuggable build must call the setter with false rather than skip it, because a
        // null here fails the assertEquals.
        assertEquals(false, DebuggingShadow.enabled);
        closeApp();
        // Sets the flag on the app's ApplicationInfo, so the second start() sees a debuggable
        // build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start();
        assertEquals(true, DebuggingShadow.enabled);
    }

    @Test
    public void progressBarOrLoadingDialogAndTitleFollowThePage() {
        start();
        ProgressBar bar = (ProgressBar) find(R.id.webProgress);
        String news = HOME + "news";
        page().loadUrl(news);
        // progress() does not idle the looper, so the bar's visibility and value can be checked at
        // once against the 30 just passed.
        started(news);
        progress(30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());
        chrome().onReceivedTitle(webView(), "新闻");
        assertEquals("新闻", main.title.getText().toString());
        progress(100);
        finished(news);
        // Advances the main looper by one second, so hiding work posted on finish runs before the
        // GONE check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());

        // progressType "1" replaces the inline bar with a modal loading dialog. The bar must stay
        // hidden even at 60%.
        config.progressType = "1";
        page().loadUrl(HOME);
        started(HOME);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        progress(60);
        assertEquals(View.GONE, bar.getVisibility());
        chrome().onReceivedTitle(webView(), "Example Domain");
        assertEquals("首页", main.title.getText().toString()); // the tab's own page keeps the tab's title
        progress(100);
        finished(HOME);
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadErrorShowsErrorPageWithCodeAndReloadLoadsAgain() {
        start();
        started(HOME);
        // A name-resolution failure, code -2. The page must show the generic connection message
        // and the code in its own view.
        client().onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", HOME);
        finished(HOME);
        // The error text's parent is the whole error layer, which is shown in place of the browser
        // view.
        View errorPage = (View) find(R.id.error).getParent();
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, page().getBrowser().getVisibility());
        assertEquals("连接错误", text(R.id.error));
        assertEquals("错误代码: -2", text(R.id.errorCode));

        // Reads the count before the click, so the check holds whatever reloads happened during
        // start.
        int reloads = web().getReloadInvocations();
        find(R.id.reload).performClick();
        assertEquals(reloads + 1, web().getReloadInvocations());
        started(HOME);
        progress(100);
        finished(HOME);
        // A clean load after the reload must swap back: error layer hidden, browser visible again.
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, page().getBrowser().getVisibility());

        started(HOME);
        // A second error while the error page is up rewrites the message in place. Code -7 maps to
        // a different text than -2.
        client().onReceivedError(webView(), -7, "net::ERR_TIMED_OUT", HOME);
        assertEquals("网络连接超时", text(R.id.error));
        // With no active network, the message comes from the network state rather than the code,
        // yet the code shown is still the one received.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client().onReceivedError(webView(), -6, "net::ERR_CONNECTION_REFUSED", HOME);
        assertEquals("网络错误", text(R.id.error));
        assertEquals("错误代码: -6", text(R.id.errorCode));
    }

    @Test
    public void stalledLoadShowsTimeoutDialogWhoseButtonReloads() throws Exception {
        // Set before start(), so the app reads it during setup. With it, the stalled load below
        // must raise the dialog within five real seconds.
        config.loadingTime_70 = "1";
        start();
        // Set after start(), so the app must read it for each page load rather than only at setup.
        config.isTimeout = true;
        started(HOME);
        progress(100);
        finished(HOME);
        // A load that reached 100 and finished must raise no dialog during two seconds of polling.
        assertNull(timeoutDialog(2000));

        started(HOME);
        // Stopping at 30 with no finished() leaves the load stalled, which the timer thread waits
        // to see.
        progress(30);
        Dialog dialog = timeoutDialog(5000);
        assertNotNull(dialog);
        int reloads = web().getReloadInvocations();
        dialog.findViewById(R.id.btnDialogOk).performClick();
        assertEquals(reloads + 1, web().getReloadInvocations());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pullToRefreshReloadsWithoutTheLoadingDialog() throws Exception {
        // With progressType "1", a normal page start would show the loading dialog. A load
        // triggered by refresh must not.
        config.progressType = "1";
        start();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) find(R.id.refreshLayout);
        int reloads = web().getReloadInvocations();
        // pull() drags past the trigger distance and ends the spinner animation, so the refresh
        // listener fires and reloads once.
        pull(layout);
        assertEquals(reloads + 1, web().getReloadInvocations());
        assertTrue(layout.isRefreshing());
        started(HOME);
        Dialog latest = ShadowDialog.getLatestDialog();
        // latest may be null when no dialog was ever created in this test.
        assertTrue(latest == null || !latest.isShowing());
        finished(HOME);
        assertFalse(layout.isRefreshing());

        config.isRefresh = false; // the next page start applies the setting
        started(HOME);
        finished(HOME);
        // With refresh off, a pull triggers nothing, so the count stays one above where it
        // started.
        pull(layout);
        assertEquals(reloads + 1, web().getReloadInvocations());
    }

    @Test
    public void scrollingHidesAndShowsTheBars() {
        start();
        View browser = page().getBrowser();
        drag(browser, 500, 400); // 100px: no change
        assertBars(View.VISIBLE, View.VISIBLE);
        // A 200px drag upward hides both the navigation layout and the tab host. The 200px drag
        // back down shows both again.
        drag(browser, 500, 300);
        assertBars(View.GONE, View.GONE);
        drag(browser, 300, 500);
        assertBars(View.VISIBLE, View.VISIBLE);

        // Read at drag time. With it false, only the navigation layout hides, and the tab host
        // (second argument) stays visible.
        config.slideHideNavWithTabBar = false;
        drag(browser, 500, 300);
        assertBars(View.GONE, View.VISIBLE);
    }

    @Test
    public void adIsAnsweredEmptyAndListedResourceFromTheAsset() throws Exception {
        start();
        // An ad host gets a non-null response with no data, so the WebView loads nothing instead
        // of fetching it.
        WebResourceResponse ad = client().shouldInterceptRequest(webView(), "https://pos.baidu.com/s?id=1");
        assertNotNull(ad);
        assertNull(ad.getData());

        String logo = HOME + "static/logo.png";
        // A path with a matching file under assets/replace is answered from that asset, with the
        // image/png type and the asset's exact bytes.
        WebResourceResponse local = client().shouldInterceptRequest(webView(), logo);
        assertEquals("image/png", local.getMimeType());
        assertArrayEquals(bytes(app.getAssets().open("replace/logo.png")), bytes(local.getData()));
        // A path with no matching asset returns null, which lets the WebView fetch it itself.
        assertNull(client().shouldInterceptRequest(webView(), HOME + "static/other.png"));

        // Read per request: with the setting off, the same logo URL passes through untouched.
        config.isReadResource = false;
        assertNull(client().shouldInterceptRequest(webView(), logo));
    }

    @Test
    public void nonHttpLinkOpensTheOtherAppOrIsRefusedAsTheSettingsSay() throws Exception {
        // Registers a fake activity handling VIEW intents for the otherapp and weixin schemes,
        // with the DEFAULT and BROWSABLE categories, so intent resolution can find it.
        ComponentName other = new ComponentName("com.other.app", "com.other.app.OpenActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("otherapp");
        filter.addDataScheme("weixin");
        pm.addIntentFilterForActivity(other, filter);
        start();

        // http(s) links return false, so the WebView loads them itself and no activity starts.
        assertFalse(client().shouldOverrideUrlLoading(webView(), HOME + "a"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A scheme some app handles is consumed (true) and launched, with the full URL as the
        // intent's data.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "otherapp://open?id=1"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("otherapp://open?id=1", opened.getDataString());
        // A scheme no app handles is still consumed, but nothing starts.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "nothandled://x"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With isPay off, a payment-scheme link is consumed without launching, even though the
        // fake activity handles weixin.
        config.isPay = false;
        assertTrue(client().shouldOverrideUrlLoading(webView(), "weixin://wap/pay?id=1"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With isIntentExternal off, every external scheme is refused and a toast says so.
        config.isIntentExternal = false;
        assertTrue(client().shouldOverrideUrlLoading(webView(), "otherapp://open?id=2"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("您没有开通打开第三方软件的功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressMarkInjectsPlzJsAndInjectOkCallsAppFinishiLoad() throws Exception {
        start();
        started(HOME);
        // At 50 nothing reaches the page within the next two seconds of scheduled tasks.
        progress(50);
        assertTrue(scripts().isEmpty());
        // At 95 two scripts follow in order. The first carries plz.js base64-encoded and decodes
        // it in the page with window.atob; the second calls the bridge's injectOk.
        progress(95);
        List<String> js = scripts();
        assertEquals(2, js.size());
        // Keeps only the argument of window.atob('...'). The (?s) flag lets .* span newlines in
        // the script.
        String base64 = js.get(0).replaceFirst("(?s).*window\\.atob\\('([^']*)'\\).*", "$1");
        // Decoding must give back the asset's bytes exactly.
        assertArrayEquals(bytes(app.getAssets().open("plz.js")), Base64.getDecoder().decode(base64));
        assertTrue(js.get(1).contains("window.local_telvolio_obj.injectOk()"));
        progress(100);
        assertTrue(scripts().isEmpty()); // once per page

        // The page's call to injectOk makes the app evaluate appFinishiLoad in the page.
        bridge().injectOk();
        assertTrue(lastJs().contains("eval(appFinishiLoad())"));
    }

    @Test
    public void downloadLinkAsksStoragePermissionThenStartsTheDownloadService() {
        start();
        String file = HOME + "files/app.apk";
        // An APK link of 1024 bytes. The app must first ask for write storage permission, and no
        // service may start before the answer.
        web().getDownloadListener().onDownloadStart(file, "ua", "attachment", "application/vnd.android.package-archive", 1024);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(10126, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());
        // Granting under the same request code starts DownloadFileExcutorService, with the link as
        // a one-element urls list and type 1.
        main.onRequestPermissionsResult(10126, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadFileExcutorService.class.getName(), service.getComponent().getClassName());
        assertEquals(Collections.singletonList(file), service.getStringArrayListExtra("urls"));
        assertEquals(1, service.getIntExtra("type", 0));

        // A denial for a second link starts no service. The first service intent was already taken
        // by the earlier getNextStartedService call, so null means nothing new.
        web().getDownloadListener().onDownloadStart(file, "ua", "attachment", "application/zip", 1024);
        main.onRequestPermissionsResult(10126, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void filePagesReachNoOtherOriginAndSecurePagesLoadNoPlainContent() {
        start();
        WebSettings settings = webView().getSettings();
        // Pages loaded from file URLs may not reach other origins, and HTTPS pages never load
        // plain-HTTP content.
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }

    private WebViewClient client() {
        return web().getWebViewClient();
    }

    private WebChromeClient chrome() {
        return web().getWebChromeClient();
    }

    /**
     * The favicon argument is null. idle() runs afterwards, so UI work posted by the callback has
     * happened before the caller asserts.
     */
    private void started(String url) {
        client().onPageStarted(webView(), url, null);
        idle();
    }

    /**
     * No idle here, so a test can check the immediate effect, and scripts() can run the posted
     * tasks one by one itself.
     */
    private void progress(int progress) {
        chrome().onProgressChanged(webView(), progress);
    }

    private void finished(String url) {
        client().onPageFinished(webView(), url);
        idle();
    }

    private View find(int id) {
        // Looks in page()'s view rather than the activity's, so ids resolve within the current
        // page.
        return page().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void assertBars(int nav, int tabs) {
        // nav is the activity's navigation layout, tabs the parent of its tab host.
        assertEquals(nav, main.mNavigateLayout.getVisibility());
        assertEquals(tabs, main.tabhostParent.getVisibility());
    }

    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 100. It is recycled after dispatch because obtain() takes it
        // from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, int fromY, int toY) {
        // Down, a single move and up, so the whole distance arrives in one step. A second of
        // looper time follows for any posted bar change.
        touch(view, MotionEvent.ACTION_DOWN, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toY);
        touch(view, MotionEvent.ACTION_UP, toY);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A pull gesture; Robolectric draws nothing, so the spinner's end of animation (it calls the listener) is given here. */
    private static void pull(ViewGroup layout) throws Exception {
        // Starts at 50 and moves in 50px steps to 600, giving SwipeRefreshLayout many moves to
        // pass its touch slop and trigger distance before release.
        touch(layout, MotionEvent.ACTION_DOWN, 50);
        for (int y = 100; y <= 600; y += 50) {
            touch(layout, MotionEvent.ACTION_MOVE, y);
        }
        touch(layout, MotionEvent.ACTION_UP, 600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Reflection, because onAnimationEnd is protected in View. It is called on each ImageView
        // child of the layout.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
        idle();
    }

    /** The timeout dialog once the load thread (real seconds) shows it, or null. */
    private static Dialog timeoutDialog(long ms) throws InterruptedException {
        // Polls every 100 ms of wall-clock time, calling idle() each round so dialogs posted from
        // the timer thread get shown. A dialog counts only while it is showing and its message
        // view holds the load-failure text.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView msg = dialog == null ? null : dialog.findViewById(R.id.tvDialogMsg);
            if (msg != null && dialog.isShowing() && "数据加载失败".equals(msg.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Scripts the page gets from the tasks due within 2 s, in order. */
    private List<String> scripts() {
        List<String> all = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = web().getLastEvaluatedJavascript();
        // Limits the run to tasks due within 2000 ms of the current uptime.
        // getNextScheduledTaskTime is zero when nothing is queued, which ends the loop.
        long until = SystemClock.uptimeMillis() + 2000;
        while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= until) {
            looper.runOneTask();
            String js = web().getLastEvaluatedJavascript();
            // A script is recorded only when the last evaluated one changes. The same script
            // evaluated twice in a row therefore counts once.
            if (js != null && !js.equals(last)) {
                all.add(js);
                last = js;
            }
        }
        return all;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads to the end of the stream in 4 KB chunks, then closes it.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
