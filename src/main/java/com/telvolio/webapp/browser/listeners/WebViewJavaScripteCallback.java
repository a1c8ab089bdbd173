package com.telvolio.webapp.browser.listeners;

public interface WebViewJavaScripteCallback {
    void onSetStateBarColor(String bartype);
    void onSetDrawerLayout(final String pass);
    void onCreenOrientation(String orientation);
    void onImageClick(final String src);
    void controlNavLeftMenu(final String width, final String backgroundColor, final String pass);
    void controlNavRightMenu(final String width, final String backgroundColor, final String pass);
    void controlLeftMenuLayout(final String pass);
    void controlBottomTabLayout(final boolean isOpen, final String orientation,final String type);
    void controlNavigatorLayout(final String backgroundColor, final String pass);
    void onJsRefreshEnable(final String key, final String enableRefresh);
    void onJsNavBarAlpha(final String pass, final String alpha);
    void onJsTabbarAlpha(final String pass, final String alpha);
    void onJsTitleName(final String pass, final String alpha);
    void onAwakeOtherBrowser(String url);
    void onFingerprint(String value);
    void onTabBarColor(String color);
    void onHistoryBack();
    void onHideState(String state);

}
