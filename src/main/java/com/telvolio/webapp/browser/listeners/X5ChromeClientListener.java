/*
 * Progress and title callbacks for X5Browser, set on both its clients by
 * setBrowserChromeClientListener.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5 进度和标题回调
 */
public interface X5ChromeClientListener {
    void pageProgressListener(X5Browser browser, int progress);

    void receivedTitleListener(X5Browser browser, String title);
}
