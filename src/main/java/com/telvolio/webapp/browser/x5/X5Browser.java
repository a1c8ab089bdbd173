/*
 * An X5 WebView subclass that configures itself on construction: scripting, zoom, autoplay,
 * cookies, cache mode, user agent, a paired X5BrowserClient and X5BrowserChromeClient, and a
 * download listener. loadUrl records the last real page URL in mOriginalUrl, while loadBaseUrl
 * loads without recording, so injected javascript: URLs do not change the starting URL the clients
 * compare against. Touch events are observed before normal dispatch to report vertical drags and
 * to turn horizontal swipes into back and forward. Listener setters forward to the clients, so
 * they work any time after construction.
 */
package com.telvolio.webapp.browser.x5;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.LocalDownloadListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.utils.ThreadManager;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核浏览器 (与 LocalBrowser 对应)
 */
public class X5Browser extends WebView {

    public X5BrowserClient x5BrowserClient;
    private X5BrowserChromeClient x5BrowserChromeClient;
    /**
     * Field initialisers run before any constructor body, so this exists when initBrowser builds
     * the chrome client that installs its geoPermissionGrant here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public Context context;
    /**
     * Last non-empty URL given to loadUrl that does not contain hideDiv().
     */
    private String mOriginalUrl;
    private WebTouchLisetner webTouchLisetner;
    /**
     * startYY keeps the unrounded touch-down Y for drag deltas; startX and startY are the
     * truncated values used by the swipe test.
     */
    private float startYY;
    private int startX, startY;

    public X5Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context);
    }

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context);
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBrowser(context);
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Loads containing hideDiv() are sent but not recorded, e.g.
        // loadUrl("javascript:hideDiv()") leaves mOriginalUrl unchanged.
        if (!TextUtils.isEmpty(url) && !url.contains("hideDiv()")) {
            mOriginalUrl = url;
        }
    }

    /**
     * Loads without touching mOriginalUrl, for scripts injected into the current page.
     */
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    private void initBrowser(Context context) {
        WebSettings websettings = getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setSupportMultipleWindows(false);
        // 缩放
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);
        // Autoplay without a user tap is enabled on API 17 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted for the view returned by getView() on API 21 and
            // later.
            CookieManager.getInstance().setAcceptThirdPartyCookies((android.webkit.WebView) getView(), true);
        }
        // The first cache mode depends on whether a network is available when the view is built.
        cacheControl(true);
        websettings.setGeolocationEnabled(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        websettings.setLoadsImagesAutomatically(true);
        // File pages may not read other origins, and on API 21 and later HTTP content inside HTTPS
        // pages is blocked.
        websettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            websettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The engine's default user agent always gets " bsl/1.0"; userAgentType "1" adds a fixed
        // extra token, "2" adds CustomUA when it is non-empty, and any other value adds nothing
        // more. Example: type "2" with CustomUA abc ends the string in " bsl/1.0 abc".
        String ua = websettings.getUserAgentString() + " bsl/1.0";
        AppConfig config = AppConfig.getInstance(context);
        if ("1".equals(config.userAgentType)) {
            ua = ua + " MicroMessenger/6.2 TBS/043305";
        } else if ("2".equals(config.userAgentType) && !TextUtils.isEmpty(config.CustomUA)) {
            ua = ua + " " + config.CustomUA;
        }
        websettings.setUserAgentString(ua);

        x5BrowserClient = new X5BrowserClient(this);
        setWebViewClient(x5BrowserClient);
        // The chrome client starts with no fullscreen container, so video fullscreen is refused
        // until setVideoFullView supplies one.
        x5BrowserChromeClient = new X5BrowserChromeClient(this, null);
        setWebChromeClient(x5BrowserChromeClient);
        setDownloadListener(new LocalDownloadListener(context));
    }

    /**
     * 控制页面数据从网络还是缓存加载
     */
    public void cacheControl(boolean needCache) {
        WebSettings settings = getSettings();
        if (needCache) {
            // A nonzero result from isNetworkAvailable counts as online: LOAD_DEFAULT uses the
            // cache according to HTTP headers, while offline LOAD_CACHE_ONLY serves only cached
            // copies; needCache false forces LOAD_NO_CACHE.
            if (Utils.isNetworkAvailable(getContext()) != 0) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // These storage and file switches are reapplied on every call, whatever the cache choice.
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * js 交互
     */
    public void setBridge(Activity activity, WebViewJavaScripteCallback jsCallback) {
        // Registered under local_telvolio_obj, the same name LocalBrowserClient's injected scripts
        // call.
        addJavascriptInterface(new Bridge(activity, this, jsCallback), "local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity, WebJsToNativeCallback jsToNativeCallback) {
        // Exposed to pages as webToNavite, delivering share data to jsToNativeCallback.
        addJavascriptInterface(new WebJsToNative(jsToNativeCallback), "webToNavite");
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        x5BrowserChromeClient.setVideoFullView(videoFullView);
    }

    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback callback) {
        x5BrowserChromeClient.setVideoFullScreenCallback(callback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events are only observed here; each one still reaches super at the end, so the page
        // scrolls and clicks as usual.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startYY = ev.getY();
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (webTouchLisetner != null) {
                    // deltaY is current Y minus touch-down Y, positive when the finger moves down;
                    // ACTION_UP sends no drag report.
                    webTouchLisetner.onTouchMoveWithCancel(ev.getY() - startYY, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(ev.getY() - startYY, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 左右滑动前进后退
                if ("1".equals(AppConfig.getInstance(context).isSwipe)) {
                    // Only when isSwipe is "1" does a swipe count, and only if horizontal travel
                    // exceeds vertical travel: rightward goes back and leftward goes forward, each
                    // only when that history step exists. Example: down at (100, 300) and up at
                    // (260, 340) gives 160 > 40, so goBack().
                    int endX = (int) ev.getX();
                    int endY = (int) ev.getY();
                    if (endX > startX && canGoBack() && (endX - startX) > Math.abs(startY - endY)) {
                        goBack();
                    } else if (endX < startX && canGoForward() && (startX - endX) > Math.abs(startY - endY)) {
                        goForward();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner) {
        this.webTouchLisetner = webTouchLisetner;
    }

    public void setBrowserLisetner(X5BrowserClientListener lisetner) {
        x5BrowserClient.setX5BrowserClientListener(lisetner);
    }

    public void setBrowserChromeClientListener(X5ChromeClientListener listener) {
        x5BrowserChromeClient.setX5ChromeClientListener(listener);
        // Both clients receive the listener, like the system WebView pair where LocalBrowserClient
        // also reports the title when a page finishes.
        x5BrowserClient.setX5ChromeClientListener(listener);
    }

    public X5BrowserChromeClient getX5BrowserChromeClient() {
        return x5BrowserChromeClient;
    }

    public void postJs(final String js) {
        // Posting to the main looper lets this be called from any thread; the script's return
        // value is discarded.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }
}
