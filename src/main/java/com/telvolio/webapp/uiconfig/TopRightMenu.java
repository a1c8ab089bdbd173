package com.telvolio.webapp.uiconfig;

/**
 * 顶部栏右按钮的下拉菜单，结构与左菜单相同
 */
public class TopRightMenu extends TopLeftMenu {
}
