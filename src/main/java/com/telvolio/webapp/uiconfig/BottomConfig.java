package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航配置
 */
public class BottomConfig {
    private int defIndex;
    private String viewHeight;
    private String itemNormalColor;
    private String itemPressColor;
    private String itemTextSize;
    private String textNormalColor;
    private String textPressColor;
    private List<LayoutItem> items = new ArrayList<>();

    public int getDefIndex() {
        return defIndex;
    }

    public String getViewHeight() {
        return viewHeight;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public String getItemTextSize() {
        return itemTextSize;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }

    public List<LayoutItem> getItems() {
        return items;
    }
}
