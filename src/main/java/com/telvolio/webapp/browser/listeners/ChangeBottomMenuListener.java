/*
 * Callback a page uses, through setBottomMenu, to replace the bottom navigation buttons.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.modes.BottomMenuItemModel;

/**
 * 页面通过 setBottomMenu 修改底部导航按钮
 */
public interface ChangeBottomMenuListener {
    void changeBottomMenu(BottomMenuItemModel model);
}
