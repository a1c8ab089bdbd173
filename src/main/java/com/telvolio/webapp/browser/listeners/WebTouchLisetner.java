/*
 * deltaY is touch Y minus touch-down Y; cancel marks ACTION_CANCEL.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网页竖直滑动距离回调(用于滑动隐藏导航栏/底部栏)
 */
public interface WebTouchLisetner {
    void onTouchMoveWithCancel(float deltaY, boolean cancel);
}
