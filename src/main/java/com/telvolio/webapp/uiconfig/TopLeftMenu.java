package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部栏左按钮的下拉菜单
 */
public class TopLeftMenu {
    private String backgroundColor = "#ffffff";
    private List<LayoutItem> items = new ArrayList<>();

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public List<LayoutItem> getItems() {
        return items;
    }
}
