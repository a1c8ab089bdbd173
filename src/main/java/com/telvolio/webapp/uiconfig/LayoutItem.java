package com.telvolio.webapp.uiconfig;

import com.telvolio.webapp.modes.BottomMenu;

import java.util.List;

/**
 * 底部导航、侧边栏和顶部菜单的一项
 * style: 1 图标加文字，2 只有图标，3 只有文字
 */
public class LayoutItem {
    private String name;
    private String title;
    private String url;
    private String mainUrl;
    private String iconNormal;
    private String iconPress;
    private int style = 1;
    private String btnFunction;
    private String bottomItemClickEvent = "";
    private List<BottomMenu> bottomMenu;
    private String functionFlag;
    private String rightIcon;
    private String divider;
    private String textSize;
    private String textLocation;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }

    public int getStyle() {
        return style;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public void setBtnFunction(String btnFunction) {
        this.btnFunction = btnFunction;
    }

    public String getBottomItemClickEvent() {
        return bottomItemClickEvent;
    }

    public void setBottomItemClickEvent(String bottomItemClickEvent) {
        this.bottomItemClickEvent = bottomItemClickEvent;
    }

    public List<BottomMenu> getBottomMenu() {
        return bottomMenu;
    }

    public String getFunctionFlag() {
        return functionFlag;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getDivider() {
        return divider;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getTextLocation() {
        return textLocation;
    }
}
