/*
 * Holds a list of menu entries, each with only an int id; the list starts empty rather than null.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部栏弹出菜单的配置
 */
public class NavMenuConfig {
    private List<NavigtionMenu> navigtionMenu = new ArrayList<>();

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id;

        public int getId() {
            return id;
        }
    }
}
