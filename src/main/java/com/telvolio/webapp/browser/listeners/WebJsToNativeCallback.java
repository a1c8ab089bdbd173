/*
 * Share data a page passes in through the webToNavite JavaScript interface.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * webToNavite 对象的回调
 */
public interface WebJsToNativeCallback {
    void onWebShareInfo(String title, String content, String imageUrl);
}
