/*
 * Customizes how an X5 WebView handles navigation, resource requests, page lifecycle and errors
 * for one X5Browser. URLs whose scheme is not http or file are handed to other apps through an
 * ACTION_VIEW intent, gated by AppConfig switches, and are never loaded in the view. Resource
 * requests are checked against ADFilterTool and, when enabled, swapped for asset files listed in
 * Constants.replaceMap. Page start, finish and error events go to the registered listeners, and
 * finished pages get injected JavaScript. The browser listener must be set before any page loads,
 * because onPageStarted and onPageFinished call it directly.
 */
package com.telvolio.webapp.browser.x5;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class X5BrowserClient extends WebViewClient {

    private final Context mContext;
    private final X5Browser mBrowser;
    private X5BrowserClientListener x5BrowserClientListener;
    private X5ChromeClientListener x5ChromeClientListener;
    /**
     * Kept in a field so the SSL click handlers can dismiss the same dialog; each SSL error
     * replaces it with a new one.
     */
    CustomDialog dialog;
    /**
     * The context comes from the browser, so intents, assets, toasts and AppConfig lookups all use
     * the browser's context.
     */
    public X5BrowserClient(X5Browser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }


    public void setX5BrowserClientListener(X5BrowserClientListener x5BrowserClientListener){
        this.x5BrowserClientListener = x5BrowserClientListener;
    }

    public void setX5ChromeClientListener(X5ChromeClientListener x5ChromeClientListener){
        this.x5ChromeClientListener = x5ChromeClientListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // The hit-test type is only logged, at debug level for known types and error level for
        // unknown ones; it never changes the return value.
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if(hitTestResult!=null){
            int type = hitTestResult.getType();
            if(type!=WebView.HitTestResult.UNKNOWN_TYPE){
                L.d(type+" === "+url);
            }else{//其他类型
                L.e(type+" === "+url);
            }
        }
        // Navigating to the browser's or view's original URL switches cacheControl on before the
        // scheme check decides who loads it.
        if(url.equals(mBrowser.getmOriginalUrl()) || url.equals(webView.getOriginalUrl())){
            mBrowser.cacheControl(true);
        }
        if (!TextUtils.isEmpty(url) && !(url.startsWith("http") || url.startsWith("file"))) {

            //判断开关
            if (AppConfig.getInstance(mContext).isIntentExternal) {
                //判断是不是敏感的第三方支付情况
                if (!AppConfig.getInstance(mContext).isPay) {
                    // With payments disabled, a URL containing either listed payment scheme is
                    // swallowed before any intent is built.
                    if(url.contains("alipay://")||url.contains("weixin://")){
                        //直接拦截
                        return true;
                    }
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);

                // resolveActivity with MATCH_DEFAULT_ONLY checks that some activity accepts the
                // intent, so startActivity is only tried when a handler exists; every path still
                // returns true.
                if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        L.e(url);
                        mContext.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        return true;
                    }
                } else {
                    return true;
                }
            }else {
                // With external intents switched off, a toast is shown and the URL is still
                // blocked by the return below.
                Utils.showToast(mContext, "\u60a8\u6ca1\u6709\u5f00\u901a\u6253\u5f00\u7b2c\u4e09\u65b9\u8f6f\u4ef6\u7684\u529f\u80fd");
            }
            return true; // 拒绝: 不交给WebView加载
        } else {
            return false;
        }
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The URL is lowercased before the ad and replacement checks, so replaceMap keys only
        // match if they are lowercase.
        url = url.toLowerCase();
        //ad links are blocked with an empty web resource response
        if (ADFilterTool.hasAd(mContext, url)) {
            // An empty response with null MIME type, encoding and stream replaces the ad so it is
            // never fetched.
            return new WebResourceResponse(null, null, null);
        }
        //replace matching resources with local copies from the assets
        if (AppConfig.getInstance(mContext).isReadResource) {
            // String.split treats the domain from Utils.getUrldomain as a regular expression;
            // split[1] is the text after its first match and serves as the replaceMap key.
            String[] split = url.split(Utils.getUrldomain(url));

            if (split.length > 1 && Constants.replaceMap.size() != 0) {
                // Image URLs, as judged by Utils.filterImage, are served from the mapped asset as
                // image/png; if the asset cannot be opened, null lets the WebView fetch the
                // resource itself.
                if (Constants.replaceMap.containsKey(split[1]) && Utils.filterImage(url)) {
                    try {
                        InputStream open = view.getContext().getAssets().open(Constants.replaceMap.get(split[1]));
                        return new WebResourceResponse("image/png", "UTF-8", open);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // Other matching resources accepted by Utils.filterOther are served as text/css
                // from the mapped asset.
                if (Constants.replaceMap.containsKey(split[1]) && Utils.filterOther(url)) {
                    try {
                        InputStream open = view.getContext().getAssets().open(Constants.replaceMap.get(split[1]));
                        return new WebResourceResponse("text/css", "UTF-8", open);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * This request-based overload applies no ad or asset filtering; it only defers to the default
     * handling.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // The view is cast to X5Browser, so this client only works with X5Browser instances.
        x5BrowserClientListener.pageStartedListener((X5Browser) webView, url, favicon);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (x5ChromeClientListener != null) {
            x5ChromeClientListener.receivedTitleListener((X5Browser) view, view.getTitle());
        }
        // createInstance must run before getInstance; sync then writes the session's cookies to
        // storage.
        CookieSyncManager.createInstance(view.getContext());
        CookieSyncManager.getInstance().sync();

        // Re-enables automatic image loading in case it was turned off while the page loaded.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        x5BrowserClientListener.pageReadyListener((X5Browser) view, url);


        //加载JS获取description的值
        if (TextUtils.equals(url,mBrowser.getmOriginalUrl())) {
            String js = "javascript:" +
                    "function descFunction(){" +
                    "var metas=document.getElementsByTagName('meta');" +
                    "for(i=0;i<metas.length;i++){" +
                    "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){" +
                    "return metas[i].getAttribute('content');" +
                    "}" +
                    "}" +
                    "return ''" +
                    "}";
            ((X5Browser) view).loadBaseUrl(js);
            ((X5Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }


        //加载JS获取网页编码
        String js = "javascript:" +
                "function charsetFunction() {" +
                "var metas=document.getElementsByTagName('meta');" +
                " for(i=0;i<metas.length;i++) {" +
                " if(metas[i].hasAttribute('charset')){" +
                "return metas[i].getAttribute('charset');" +
                "} if(metas[i].hasAttribute('http-equiv')){ " +
                "return metas[i].getAttribute('content');" +
                "}}return '';}";
        ((X5Browser) view).loadBaseUrl(js);
    }

    private String fmtString(String str) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encoded;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
        super.onReceivedError(webView, webResourceRequest, error);

    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);

    }

    @Override
    public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
        // clearView removes the failed page's content before the error code and failing URL are
        // passed to the listener.
        view.clearView();
        if (x5BrowserClientListener != null) {
            x5BrowserClientListener.pageErrorListener((X5Browser) view, failingUrl, errorCode);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        //处理证书问题，由用户决定是否继续
        dialog = new CustomDialog(mContext, "\u7f51\u7ad9\u5b89\u5168\u8bc1\u4e66\u6765\u81ea\u672a\u77e5\u6388\u6743\u4e2d\u5fc3\n\u662f\u5426\u7ee7\u7eed", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sslErrorHandler.cancel();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sslErrorHandler.proceed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // Clearing here, after the new entry is recorded, leaves it as the only history entry; the
        // flag is reset so only one update clears.
        if(clearHistory){
            view.clearHistory();
            clearHistory = false;
        }

    }

    /**
     * Set to true to have the next history update clear the back/forward list.
     */
    public boolean clearHistory = false;

    @Override
    public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
        // Sending continueMsg always lets redirects continue instead of cancelling.
        continueMsg.sendToTarget();
    }
}
