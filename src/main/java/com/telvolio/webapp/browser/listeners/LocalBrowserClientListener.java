/*
 * Load-state callbacks for the system WebView, fed by LocalBrowserClient as pages start, finish or
 * fail.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统WebView 页面加载状态回调
 */
public interface LocalBrowserClientListener {
    void pageBeforeStartListeners(LocalBrowser browser, String url);

    void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon);

    void pageReadyListener(LocalBrowser browser, String url);

    /**
     * errorCode and failingUrl come straight from the WebView's onReceivedError.
     */
    void pageErrorListener(LocalBrowser browser, String url, int errorCode);
}
