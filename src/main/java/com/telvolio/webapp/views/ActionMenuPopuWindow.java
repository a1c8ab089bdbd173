/*
 * Shows a list of BottomMenu entries as a focusable drop-down popup. The constructor inflates the
 * layout, binds the menus through MenuAdapter, sizes the list to its items and sets the width to a
 * third or a quarter of the screen. The owner then registers an item listener with onEventCallback
 * and opens the window with showAsDropDown, which on API 24 and above stretches it down to the
 * bottom of the screen.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.modes.BottomMenu;
import com.telvolio.webapp.utils.ListViewUtils;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * 菜单弹窗
 */
public class ActionMenuPopuWindow extends PopupWindow {

    private ListView mListView;
    private MenuAdapter mAdapter;
    private Context mContext;

    public ActionMenuPopuWindow(Context context, List<BottomMenu> menus, int size) {
        super(context);
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.action_bar_menu, null);

        mListView = contentView.findViewById(R.id.lvActionMenus);
        mAdapter = new MenuAdapter(context, R.layout.action_menu_item, menus);
        mListView.setAdapter(mAdapter);
        ListViewUtils.setListViewHeightBasedOnItems(mListView);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽，按 3 到 4 等分屏幕宽度
        if (size < 3) size = 3;
        else if (size > 4) size = 4;
        // size is first clamped to 3..4, so on a 1080-pixel-wide screen size 6 gives 1080 / 4 =
        // 270 pixels and size 1 gives 360.
        this.setWidth(Utils.screenWidth(context) / size);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 点击其他地方或返回键时关闭弹窗
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setFocusable(true);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popuwindow_style);

        update();

    }

    /**
     * Replaces any listener set before; until this is called, taps on items do nothing.
     */
    public void onEventCallback(final AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // API 24 及以上按锚点下方剩余的屏幕高度设置弹窗高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Height becomes the screen height minus the anchor's visible bottom edge, e.g. 1920 -
            // 200 = 1720 pixels; below API 24 the WRAP_CONTENT height from the constructor stays.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * adapter
     */
    class MenuAdapter extends QuickAdapter<BottomMenu> {

        public MenuAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        public MenuAdapter(Context context, int layoutResId, List<BottomMenu> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, BottomMenu item) {
            TextView tvName = helper.getView(R.id.tvMenuName);
            // Color.parseColor throws IllegalArgumentException if the item's color string is not a
            // form it accepts, such as "#RRGGBB".
            tvName.setTextColor(Color.parseColor(item.getColor()));
            tvName.setText(item.getName());
        }
    }
}
