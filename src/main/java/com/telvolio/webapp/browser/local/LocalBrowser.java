/*
 * A WebView subclass that configures itself when it is built. Every constructor stores the context
 * and runs initBrowser, which sets JavaScript, zoom, storage, cache mode, user agent and layout,
 * then installs its own LocalBrowserClient, LocalBrowserChromeClient and download listener. The
 * later setters forward listeners and the video container to those clients, so they rely on
 * initBrowser having run. setBridge and setJsToNavite expose native objects to pages, and postJs
 * runs script on the main thread. Touch handling reports vertical drag distance to a
 * WebTouchLisetner and, when AppConfig allows, turns horizontal swipes into back or forward
 * navigation.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.browser.download.LocalDownloadListener;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.utils.ThreadManager;
import com.telvolio.webapp.utils.Utils;

/**
 * Webview
 */

public class LocalBrowser extends WebView {

    public LocalBrowserChromeClient localBrowserChromeClient;
    public LocalBrowserClient localBrowserClient;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallback;
    /**
     * Still null when initBrowser builds the chrome client, so that client gets null at
     * construction and only receives the real container through setVideoFullView.
     */
    private FrameLayout mVideo_fullView;
    int mPointerId; //记录activePointerId

    /**
     * Last vertical scroll offset in pixels, updated on every onScrollChanged.
     */
    public int top;
    /**
     * Field initialisers run after the WebView super constructor and before initBrowser, so
     * getContext() already returns this view's context here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public MainApplication application = null;
    public Context context;
    /**
     * Last URL given to loadUrl that is not the hideDiv snippet. loadBaseUrl and postJs never
     * change it.
     */
    private String mOriginalUrl;

    public LocalBrowser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public LocalBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBrowser(context, attrs);

    }


    public LocalBrowser(Context context, AttributeSet attributeSet, int defStyleAttr, boolean privateBrowsing) {
        super(context, attributeSet, defStyleAttr, privateBrowsing);
        this.context = context;
        initBrowser(context, attributeSet);
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    /**
     * Loads first, then records the URL unless it is empty or contains hideDiv(). Injecting
     * JavaScriptUtils.divJs through loadUrl therefore keeps the last real page address.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (!TextUtils.isEmpty(url)) {
            if (!(url).contains("hideDiv()")) {
                mOriginalUrl = url;
            }
        }
    }

    /**
     * Loads without touching mOriginalUrl. postJs uses this path for script URLs below API 19.
     */
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }


    /**
     * 初始化浏览器,只用在创建对象时调用
     *
     * @param context
     */
    public void initBrowser(Context context, AttributeSet attrs) {
        // The application context must be a MainApplication, or this cast throws during
        // construction.
        application = (MainApplication) context.getApplicationContext();

        WebSettings websettings;
        websettings = getSettings();
        // 设置支持JavaScript
        websettings.setJavaScriptEnabled(true);
        // 设置是否支持使用JavaScript打开新窗口
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Script may open windows, but with multiple windows off, window.open navigates this same
        // view instead of creating a new one.
        websettings.setSupportMultipleWindows(false);
        // 设置是否支持屏幕缩放
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        // 是否显示缩放按钮
        websettings.setDisplayZoomControls(false);
        // 是否保存密码
        websettings.setSavePassword(true);
        // 保存表单数据
        websettings.setSaveFormData(true);
        //设置android 4.4以上可调试的构建支持在页面上通过inspect调试js
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection follows the app's debuggable flag, so release builds without that
            // flag are not inspectable.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // 允许媒体无需用户手势自动播放
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Below API 18 the platform WebView registers these interfaces itself, and they are
        // removed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // Below API 21 CookieSyncManager has to exist before cookies are synced. From 21 on,
        // CookieManager is used directly and third-party cookies are accepted for this view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // Chooses the cache mode from connectivity at construction time only; call cacheControl
        // again to refresh that choice later.
        cacheControl(true);


        websettings.setAllowFileAccess(true);
        websettings.setDomStorageEnabled(true);
        websettings.setDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setAppCacheMaxSize(20 * 1024 * 1024);// 设置缓冲大小 20M


        // 启用地理定位
        websettings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setGeolocationEnabled(true);

        websettings.setPluginState(WebSettings.PluginState.ON);
        // 提高渲染优先级
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //排版适应屏幕
        websettings.setLoadWithOverviewMode(true);

        // 支持 viewport 宽视角
        websettings.setUseWideViewPort(true);

        // 4.4 以下不自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            websettings.setLoadsImagesAutomatically(true);
        } else {
            websettings.setLoadsImagesAutomatically(false);
        }

        // file 页面不能访问其他来源；https 页面不加载 http 内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            websettings.setAllowUniversalAccessFromFileURLs(false);
            websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {
            websettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // The user agent grows in steps. It starts as the platform default plus bsl/1.0. When
        // userAgentType is "1" a fixed suffix is added; when it is "2" and CustomUA is not empty,
        // CustomUA is added. Any other type keeps only the first suffix.
        String ua = websettings.getUserAgentString();
        ua = ua + " bsl/1.0";
        websettings.setUserAgentString(ua);


        if (AppConfig.getInstance(context).userAgentType.equals("1")) {
            ua = ua + " MicroMessenger/6.2 TBS/043305";
            websettings.setUserAgentString(ua);
        } else if (AppConfig.getInstance(context).userAgentType.equals("2")) {
            String customUA = AppConfig.getInstance(context).CustomUA;
            if (!TextUtils.isEmpty(customUA)) {
                ua = ua + " " + customUA;
                websettings.setUserAgentString(ua);
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }

        // Clients are created last, after all settings. The listener and video setters below
        // forward to these instances.
        localBrowserClient = new LocalBrowserClient(this);
        this.setWebViewClient(localBrowserClient);
        localBrowserChromeClient = new LocalBrowserChromeClient(this, mVideo_fullView);

        this.setWebChromeClient(localBrowserChromeClient);

        this.setDownloadListener(new LocalDownloadListener(context));

    }

    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback videoFullScreenCallback) {
        localBrowserChromeClient.setVideoFullScreenCallback(videoFullScreenCallback);


    }

    /**
     * js 交互
     *
     * @param activity
     */
    public void setBridge(Activity activity, WebViewJavaScripteCallback jsCallback) {
        // Registers a new Bridge under the name the JavaScriptUtils snippets call; calling again
        // replaces the earlier object. As with any addJavascriptInterface call, pages see it from
        // the next load.
        this.addJavascriptInterface(new Bridge(activity, this, jsCallback), "local_telvolio_obj");
    }


    /**
     * bsl webjstonative 交互
     *
     * @param activity
     */
    public void setJsToNavite(Activity activity, WebJsToNativeCallback jsToNativeCallback) {
        // The name matches JavaScriptUtils.innerHtmlShare, which sends share info through
        // onWebShareInfo on this object.
        this.addJavascriptInterface(new WebJsToNative(jsToNativeCallback), "webToNavite");
    }


    /**
     * 重写onKeyDown方法，则退键点在WebView中有效，而不会回弹至旧的页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When Back is pressed and history exists, inside MainActivity the key gets default
        // WebView handling. In any other context this view goes back itself and reports the key as
        // consumed.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            if (context instanceof MainActivity) { // MainActivity.onBackPressed 返回上一页
                result = super.onKeyDown(keyCode, event);
            } else {
                goBack();
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Keeps the container and hands it to the chrome client, which got null when initBrowser ran.
     */
    public void setVideoFullView(FrameLayout mVideo_fullView) {

        this.mVideo_fullView = mVideo_fullView;

        localBrowserChromeClient.setVideoFullView(mVideo_fullView);
    }


    /**
     * Deletes the two WebView database files by name, then calls Utils.clearApplicationData. Any
     * exception is printed and swallowed, so callers get no failure signal.
     */
    public static void clearCacheFolder(Context context) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            Utils.clearApplicationData(context);
            return;
        } catch (Exception e) {

            e.printStackTrace();
            return;
        }
    }


    /**
     * 控制Webview页面数据的加载方式  从网络还是缓存
     */
    public void cacheControl(boolean needCache) {

        WebSettings settings = this.getSettings();
        if (needCache) {// 正常的缓存机制
            // Any non-zero result counts as connected and gives LOAD_DEFAULT. Zero forces
            // LOAD_CACHE_ONLY, so pages come only from cache while offline.
            if (Utils.isNetworkAvailable(this.getContext()) != 0) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {//不使用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // These storage flags are applied on both branches, whatever the cache mode.
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Y of the last ACTION_DOWN, the origin for the drag distance sent to webTouchLisetner.
     */
    float startYY;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Matching getAction() directly means the pointer-down and pointer-up events of extra
        // fingers fall through without being handled.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startYY = ev.getY();
                mPointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel reports the distance with true and move reports it with false. Example:
                // down at y=400 and move at y=520 sends 120, a downward drag; a move to y=350
                // sends -50.
                float cancelYY = ev.getY() - startYY;
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(cancelYY, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltYY = ev.getY() - startYY;   //移动的竖直方向距离
                ViewConfiguration.get(context).getScaledTouchSlop();
                if (webTouchLisetner != null) {
                    webTouchLisetner.onTouchMoveWithCancel(deltYY, false);
                }
                break;

        }
        // A new OnTouchListener replaces the previous one on every dispatched event. It returns
        // false, so the WebView still processes the touch normally.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // isSwipe is read on each event, so a change to AppConfig takes effect on the next
                // touch.
                if (AppConfig.getInstance(context).isSwipe.equals("1")) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            int endX = (int) event.getX();
                            int endY = (int) event.getY();

                            // A swipe counts only when horizontal travel is greater than vertical
                            // travel. Example: down at (100,300) and up at (400,350) gives 300 >
                            // 50, so it goes back if history allows. The mirror case, moving left,
                            // goes forward.
                            if (endX > startX && canGoBack() && (endX - startX) > Math.abs(startY - endY)) {
                                goBack();
                            } else if (endX < startX && canGoForward() && (startX - endX) > Math.abs(startY - endY)) {
                                goForward();
                            }
                            break;
                    }
                }
                return false;
            }
        });

        return super.dispatchTouchEvent(ev);
    }


    private WebTouchLisetner webTouchLisetner;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setWebTouchLisetner(WebTouchLisetner webTouchLisetner) {
        this.webTouchLisetner = webTouchLisetner;
    }


    /**
     * Down position for the swipe check, truncated to whole pixels.
     */
    private int startX, startY;

    public void setBrowserLisetner(LocalBrowserClientListener lisetner) {
        if (null != localBrowserClient) {
            localBrowserClient.setLocalBrowserClientListener(lisetner);
        }
    }

    /**
     * The same listener goes to both the chrome client and the page client.
     */
    public void setBrowserChromeClientListener(LocalChromeClientListener listener) {
        if (null != localBrowserChromeClient) {
            localBrowserChromeClient.setLocalChromeClientListener(listener);
            localBrowserClient.setLocalChromeClientListener(listener);
        }
    }


    public LocalBrowserChromeClient getLocalBrowserChromeClient() {
        return localBrowserChromeClient;
    }


    /**
     * Posting to the main handler lets callers on any thread use this. From API 19 it evaluates
     * the script and ignores the result; below that it loads the javascript: URL through
     * loadBaseUrl, so mOriginalUrl stays unchanged.
     */
    public void postJs(final String js) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    LocalBrowser.this.evaluateJavascript(js, null);
                } else {
                    LocalBrowser.this.loadBaseUrl(js);
                }
            }
        });

    }
}
