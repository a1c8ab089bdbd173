/*
 * Load-state callbacks for X5Browser pages, mirroring LocalBrowserClientListener for the system
 * WebView.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5 页面加载状态回调
 */
public interface X5BrowserClientListener {
    void pageBeforeStartListeners(X5Browser browser, String url);

    void pageStartedListener(X5Browser browser, String url, Bitmap favicon);

    void pageReadyListener(X5Browser browser, String url);

    /**
     * errorCode is the engine's load error code for failingUrl.
     */
    void pageErrorListener(X5Browser browser, String url, int errorCode);
}
