/*
 * Callbacks through which page-driven controls reach the main screen: errors, status and tab bar
 * colours, status bar hiding, and title text with its colour.
 */
package com.telvolio.webapp.views;

/**
 * 主界面对页面控制的响应
 */
public interface MainView {
    void error(String msg, Object tag);

    void onSetStateBarColor(String color);

    void onTabBarColor(String color);

    void onHideState(String state);

    void onJsTitleName(String name, String color);
}
