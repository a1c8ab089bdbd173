/*
 * Shows the items of either a TopLeftMenu or a TopRightMenu in a vertical RecyclerView inside a
 * focusable popup half the screen wide. The constructor picks the menu, applies its background
 * color and hands its items to TopMenuAdapter. showAsDropDown then, on API 24 and above, sets the
 * height to the space left below the anchor before showing.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.adapterhelper.TopMenuAdapter;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.TopLeftMenu;
import com.telvolio.webapp.uiconfig.TopRightMenu;
import com.telvolio.webapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部菜单弹窗
 */
public class TopMenuView extends PopupWindow {

    private TopMenuAdapter adapter;

    public TopMenuView(Context context, TopLeftMenu leftMenu, TopRightMenu rightMenu) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.top_menu_view, null);

        RecyclerView recyclerView = contentView.findViewById(R.id.topMenuRV);
        // Defaults used when both menus are null: a white background and an empty item list.
        String backColor = "#ffffff";
        List<LayoutItem> items = new ArrayList<>();
        // The left menu wins when both are given; the right one is used only when leftMenu is
        // null.
        if (leftMenu != null) {
            backColor = leftMenu.getBackgroundColor();
            items = leftMenu.getItems();
        } else if (rightMenu != null) {
            backColor = rightMenu.getBackgroundColor();
            items = rightMenu.getItems();
        }
        // Color.parseColor throws IllegalArgumentException if the chosen menu's color string is
        // not a form it accepts.
        recyclerView.setBackgroundColor(Color.parseColor(backColor));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TopMenuAdapter(context, items);
        recyclerView.setAdapter(adapter);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(Utils.screenWidth(context) / 2);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 点击其他地方或返回键时关闭弹窗
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setFocusable(true);
    }

    @Override
    public void showAsDropDown(View anchor) {

        // API 24 及以上按锚点下方剩余的屏幕高度设置弹窗高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The window then reaches the bottom of the screen, e.g. 1920 - 200 = 1720 pixels for
            // an anchor ending at 200; older versions keep WRAP_CONTENT.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
