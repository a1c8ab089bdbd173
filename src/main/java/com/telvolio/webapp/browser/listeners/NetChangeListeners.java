/*
 * Network-change callback; type names the current connection kind as a string.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网络变化监听，type 为当前网络类型（wifi、4G、未连接…）
 */
public interface NetChangeListeners {
    void onNetType(String type);
}
