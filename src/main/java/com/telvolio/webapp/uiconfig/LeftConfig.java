package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏菜单配置
 */
public class LeftConfig {
    private String textNormalColor;
    private List<LayoutItem> items = new ArrayList<>();

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public List<LayoutItem> getItems() {
        return items;
    }
}
