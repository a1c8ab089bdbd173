/*
 * Read-only holder whose values arrive through deserialization. The number fields stay -1 when
 * absent, and every text field except style stays null.
 */
package com.telvolio.webapp.modes;

/**
 * js setBottomMenu 传入的底部导航按钮设置，数字缺省为 -1
 */
public class BottomMenuItemModel {
    private int itemId = -1;//要修改的按钮
    private int selectId = -1;//改为选中的按钮
    private int fontSize = -1;
    private String title;
    private String name;
    private String url;
    private String function;
    private String clickEvent;
    private String imageDefault;
    private String imageSelect;
    private String colorDefault;
    private String colorSelect;
    private String style = "";//1图文 2图 3文

    public int getItemId() {
        return itemId;
    }

    public int getSelectId() {
        return selectId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFunction() {
        return function;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public String getImageSelect() {
        return imageSelect;
    }

    public String getColorDefault() {
        return colorDefault;
    }

    public String getColorSelect() {
        return colorSelect;
    }

    /**
     * An explicit null style in the input is returned as an empty string, so callers can compare
     * it without a null check.
     */
    public String getStyle() {
        return style == null ? "" : style;
    }
}
