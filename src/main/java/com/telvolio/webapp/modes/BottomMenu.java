/*
 * Adds a text colour to LayoutItem, kept at #333333 when the data gives none.
 */
package com.telvolio.webapp.modes;

import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 底部tab弹出菜单的一项：名称、文字颜色，以及打开的url或功能(functionFlag)
 */
public class BottomMenu extends LayoutItem {
    private String color = "#333333";

    public String getColor() {
        return color;
    }
}
