/*
 * A set of native UI and navigation callbacks: status bar, drawer, orientation, menus, tab and
 * navigation bars, title, refresh, image clicks, back navigation and others.
 * LocalBrowser.setBridge passes an implementation into the Bridge object that pages reach as
 * local_telvolio_obj. Almost every value is passed as a String.
 */
package com.telvolio.webapp.browser.listeners;

public interface WebViewJavaScripteCallback {
    void onSetStateBarColor(String color);
    void onSetDrawerLayout(final String state);
    void onCreenOrientation(String orientation);
    void onImageClick(final String src);
    void controlNavLeftMenu(final String operator, final String imageUrl, final String isLong);
    void controlNavRightMenu(final String operator, final String imageUrl, final String isLong);
    void controlLeftMenuLayout(final String state);
    void controlBottomTabLayout(final boolean isOpen, final String flag,final String isLong);
    void controlNavigatorLayout(final String flag, final String isLong);
    void onJsRefreshEnable(final String flag, final String isLong);
    void onJsNavBarAlpha(final String alpha, final String isLong);
    void onJsTabbarAlpha(final String alpha, final String isLong);
    void onJsTitleName(final String name, final String color);
    void onAwakeOtherBrowser(String url);
    void onFingerprint(String value);
    void onTabBarColor(String color);
    void onHistoryBack();
    void onHideState(String state);

}
