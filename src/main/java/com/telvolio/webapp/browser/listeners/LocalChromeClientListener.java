/*
 * Progress (0 to 100) and title callbacks for the system WebView, also fed with titles from
 * LocalBrowserClient's onPageFinished.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统WebView 进度和标题回调
 */
public interface LocalChromeClientListener {
    void pageProgressListener(LocalBrowser browser, int progress);

    void receivedTitleListener(LocalBrowser browser, String title);
}
