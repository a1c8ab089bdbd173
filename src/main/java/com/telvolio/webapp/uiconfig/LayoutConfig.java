package com.telvolio.webapp.uiconfig;

/**
 * 界面布局配置：底部导航、侧边栏、顶部左右菜单
 */
public class LayoutConfig {
    private BottomConfig bottomConfig;
    private LeftConfig leftConfig;
    private TopLeftMenu topLeftMenu;
    private TopRightMenu topRightMenu;

    public BottomConfig getBottomConfig() {
        return bottomConfig;
    }

    public LeftConfig getLeftConfig() {
        return leftConfig;
    }

    public TopLeftMenu getTopLeftMenu() {
        return topLeftMenu;
    }

    public TopRightMenu getTopRightMenu() {
        return topRightMenu;
    }
}
