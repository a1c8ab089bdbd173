/*
 * Handles navigation and resource loading for the system WebView. http and file URLs load in
 * place, other schemes go to external apps subject to AppConfig switches, ad requests get empty
 * responses, and listed resources are swapped for asset files. Start, finish and error are
 * reported to a LocalBrowserClientListener; on each finish the client persists cookies, reports
 * the title through the LocalChromeClientListener, and injects scripts that hand the page's
 * charset, and on the starting URL its meta description, back through the local_telvolio_obj
 * interface. clearHistory is a one-shot flag consumed by doUpdateVisitedHistory.
 */
package com.telvolio.webapp.browser.local;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.ADFilterTool;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 系统WebView 的 WebViewClient (与 X5BrowserClient 对应)
 */
public class LocalBrowserClient extends WebViewClient {

    private final Context mContext;
    private final LocalBrowser mBrowser;
    private LocalBrowserClientListener localBrowserClientListener;
    private LocalChromeClientListener localChromeClientListener;
    /**
     * Kept in a field so the button listeners can dismiss it; each SSL error replaces it with a
     * new dialog.
     */
    CustomDialog dialog;
    /**
     * Set by callers before a load; the next history update clears the back/forward list and
     * resets it.
     */
    public boolean clearHistory = false;

    public LocalBrowserClient(LocalBrowser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }

    public void setLocalBrowserClientListener(LocalBrowserClientListener listener) {
        this.localBrowserClientListener = listener;
    }

    public void setLocalChromeClientListener(LocalChromeClientListener listener) {
        this.localChromeClientListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Navigating back to the starting URL switches caching back on through cacheControl(true).
        if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())) {
            mBrowser.cacheControl(true);
        }
        // Only http(s) and file URLs stay in the WebView; any other non-empty scheme, such as
        // tel:, takes this branch, which always returns true so the WebView never tries to load it
        // itself.
        if (!TextUtils.isEmpty(url) && !(url.startsWith("http") || url.startsWith("file"))) {
            AppConfig config = AppConfig.getInstance(mContext);
            if (!config.isIntentExternal) {
                Utils.showToast(mContext, "\u60a8\u6ca1\u6709\u5f00\u901a\u6253\u5f00\u7b2c\u4e09\u65b9\u8f6f\u4ef6\u7684\u529f\u80fd");
                return true;
            }
            // 未开通支付时拦截支付宝/微信
            if (!config.isPay && (url.contains("alipay://") || url.contains("weixin://"))) {
                // Payment schemes are swallowed without any message when payment is off.
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The intent starts only when some activity can handle it; otherwise the link does
            // nothing.
            if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        // false lets the WebView load http, file and empty URLs itself.
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Everything below, including the replaceMap lookup, sees the lowercased URL, so a key
        // with uppercase letters can never match.
        url = url.toLowerCase();
        // 广告: 空响应
        if (ADFilterTool.hasAd(mContext, url)) {
            // A response with no MIME type, encoding or data gives the page nothing for this
            // request.
            return new WebResourceResponse(null, null, null);
        }
        // 本地替换: assets 中的同名资源
        if (AppConfig.getInstance(mContext).isReadResource && Constants.replaceMap.size() != 0) {
            String[] split = url.split(Utils.getUrldomain(url));
            if (split.length > 1 && Constants.replaceMap.containsKey(split[1])) {
                String mime = null;
                // Only images (served as image/png) and what filterOther accepts (served as
                // text/css) are replaced; other matches fall through to the normal load.
                if (Utils.filterImage(url)) {
                    mime = "image/png";
                } else if (Utils.filterOther(url)) {
                    mime = "text/css";
                }
                if (mime != null) {
                    try {
                        InputStream open = mContext.getAssets().open(Constants.replaceMap.get(split[1]));
                        return new WebResourceResponse(mime, "UTF-8", open);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning null makes the WebView fetch the resource normally.
                        return null;
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (localBrowserClientListener != null) {
            localBrowserClientListener.pageStartedListener((LocalBrowser) view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The title is reported here as well as from onReceivedTitle.
        if (localChromeClientListener != null) {
            localChromeClientListener.receivedTitleListener((LocalBrowser) view, view.getTitle());
        }
        // Cookies are written to storage after every page: flush on API 21 and later,
        // CookieSyncManager before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        // Image loading is forced back on after every page, whatever had turned it off.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        if (localBrowserClientListener != null) {
            localBrowserClientListener.pageReadyListener((LocalBrowser) view, url);
        }

        LocalBrowser browser = (LocalBrowser) view;
        // 获取 description
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            browser.loadBaseUrl("javascript:" +
                    "function descFunction(){" +
                    "var metas=document.getElementsByTagName('meta');" +
                    "for(i=0;i<metas.length;i++){" +
                    "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){" +
                    "return metas[i].getAttribute('content');" +
                    "}" +
                    "}" +
                    "return ''" +
                    "}");
            browser.loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }
        // 获取网页编码
        browser.loadBaseUrl("javascript:" +
                "function charsetFunction() {" +
                "var metas=document.getElementsByTagName('meta');" +
                " for(i=0;i<metas.length;i++) {" +
                " if(metas[i].hasAttribute('charset')){" +
                "return metas[i].getAttribute('charset');" +
                "} if(metas[i].hasAttribute('http-equiv')){ " +
                "return metas[i].getAttribute('content');" +
                "}}return '';}");
        // charsetFunction must already be defined by the previous load. It stops at the first meta
        // with either attribute, returning its charset or, for http-equiv, the whole content
        // value, e.g. text/html; charset=utf-8.
        browser.loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The view is cleared before the listener hears of the error, so the failed content is not
        // left on screen.
        view.clearView();
        if (localBrowserClientListener != null) {
            localBrowserClientListener.pageErrorListener((LocalBrowser) view, failingUrl, errorCode);
        }
    }

    /**
     * The first dialog listener cancels the load and the second proceeds, each dismissing the
     * dialog; the handler waits until one of them is pressed.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // 证书问题由用户决定是否继续
        dialog = new CustomDialog(mContext, "\u7f51\u7ad9\u5b89\u5168\u8bc1\u4e66\u6765\u81ea\u672a\u77e5\u6388\u6743\u4e2d\u5fc3\n\u662f\u5426\u7ee7\u7eed", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.cancel();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.proceed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // super runs first so the entry for url is recorded; clearing afterwards leaves only the
        // current page in the back/forward list.
        super.doUpdateVisitedHistory(view, url, isReload);
        if (clearHistory) {
            view.clearHistory();
            // One-shot: only the first history update after the flag is set clears history.
            clearHistory = false;
        }
    }
}
