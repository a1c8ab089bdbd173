/*
 * Builds the side menu: onCreateView inflates the layout and may set a background image, and after
 * the activity is created initView moves the header below the status bar and fills the ListView
 * from the LeftConfig items in mAppConfig. Each row is styled from its own LayoutItem fields, with
 * the text color shared across rows. A tap turns the item's functionFlag into a number and either
 * posts a String event on the default EventBus, calls the host MainActivity or opens
 * AboutActivity. The calls must come in this order: onAttach stores the host, onCreateView sets
 * the view field, and initView reads both of them.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.LeftConfig;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.views.CircleImageView;

import de.greenrobot.event.EventBus;

public class MenuLeftFragment extends BaseFragment {

    private static final String TAG = "menuleftfragment";
    /**
     * Root view inflated in onCreateView; initTopImage looks up the header through it, so it must
     * be set before initView runs.
     */
    private View view;
    private ListView listView;
    /**
     * Host activity cast in onAttach; the click handler calls openBrowser, closeLeftMenu and quit
     * on it, so the fragment only works inside a MainActivity.
     */
    private MainActivity mMainActivity;
    /**
     * Built lazily in loadProperties and then read by the click listener to map a position back to
     * its LayoutItem.
     */
    protected QuickAdapter<LayoutItem> adapter;
    private TextView leftAppName;

    private LoginManage loginManage;




    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Both steps need the inflated layout: initTopImage reads the view field and
        // loadProperties calls getView(), which returns non-null only after onCreateView has
        // returned.
        initTopImage();
        /**
         *
         * 侧边栏菜单数据源记载
         *
         */
        loadProperties();
    }

    private void loadLeftAdInfo() {
    }

    //动态设置头像及Item 项信息
    private void initTopImage() {
        boolean isTopImage = mAppConfig.isLeftMenuTopImage;
        LinearLayout layout_icon = view.findViewById(R.id.layout_icon);
        // The header is pushed down by the status bar height, so its content is not drawn under
        // the status bar; for example, a 63 px status bar gives a 63 px top margin.
        int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_icon.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        // The margin change only takes effect on the next layout pass, so a new layout pass is
        // asked for here.
        layout_icon.requestLayout();
        CircleImageView circleImageView = view.findViewById(R.id.imageView2);
        // With the header image turned off, the whole header row is removed from layout; the
        // circle or square choice only matters when it is shown.
        if (!isTopImage) {
            layout_icon.setVisibility(View.GONE);
        } else {
            boolean isTopImageCircle = mAppConfig.isLeftMenuTopImageCircle;
            circleImageView.setCircleImageView(isTopImageCircle);
        }

    }

    @Override
    protected void initView(View view) {

    }

    @SuppressWarnings("AlibabaSwitchStatement")
    private void loadProperties() {
        final LeftConfig leftConfig = mAppConfig.layoutConfig.getLeftConfig();
        // An empty or null configured color falls back to white, so finalTextNormalColor below is
        // always a non-empty string.
        String textNormalColor = TextUtils.isEmpty(leftConfig.getTextNormalColor()) ? "#ffffff" : leftConfig.getTextNormalColor();

        Drawable drawable = getResources().getDrawable(R.mipmap.right_indicator);
        drawable.mutate();
        listView = getView().findViewById(R.id.listView);
        leftAppName = getView().findViewById(R.id.leftAppName);
        leftAppName.setTextColor(Color.parseColor(textNormalColor));
        // The adapter is created only on the first call; later calls reuse it together with its
        // convert logic.
        if (adapter == null) {
            // The anonymous adapter captures this copy, so every row uses the same color chosen
            // above.
            final String finalTextNormalColor = textNormalColor;
            adapter = new QuickAdapter<LayoutItem>(getActivity(), R.layout.left_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, LayoutItem menuItem) {
                    helper.setText(cn.jzvd.R.id.text, menuItem.getName());
                    TextView textView = helper.getView(cn.jzvd.R.id.text);
                    View dView = helper.getView(R.id.ivDivider);
                    ImageView moreIndicator = helper.getView(R.id.ivMoreIndicator);
                    //右边图标
                    String rightIcon = menuItem.getRightIcon();
                    // INVISIBLE still reserves the indicator's space, so rows with and without a
                    // right icon line up the same way. An icon name that ResourcesUtil cannot find
                    // leaves the view visible but without a new image.
                    if (TextUtils.isEmpty(rightIcon)) {
                        moreIndicator.setVisibility(View.INVISIBLE);
                    } else {
                        moreIndicator.setVisibility(View.VISIBLE);
                        int mipmapId = ResourcesUtil.getMipmapId(MenuLeftFragment.this.getContext(), rightIcon);
                        if (mipmapId>-1){
                            moreIndicator.setImageResource(mipmapId);
                        }
                    }
                    //分割线
                    String divider = menuItem.getDivider();
                    // Unlike the indicator, an empty divider removes the divider view from layout,
                    // so it takes up no height.
                    if (TextUtils.isEmpty(divider)) {
                        dView.setVisibility(View.GONE);
                    } else {
                        dView.setVisibility(View.VISIBLE);
                        int color = 0;
                        // A divider color that parseColor rejects is caught, so color stays 0,
                        // which in ARGB is fully transparent, and the row still binds.
                        try {
                            color = Color.parseColor(divider);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dView.setBackgroundColor(color);
                    }
                    String size = menuItem.getTextSize();
                    // setTextSize(float) reads the value as scaled pixels; for example, "16" gives
                    // 16sp, and an empty size keeps the layout's default.
                    if (!TextUtils.isEmpty(size)) {
                        textView.setTextSize(Float.parseFloat(size));
                    }
                    String textLocation = menuItem.getTextLocation();
                    if (!TextUtils.isEmpty(textLocation)) {
                        // Only "right" and "center" are recognized; any other text such as "left"
                        // or "top", and an empty value, give left gravity.
                        switch (textLocation) {
                            case "right":
                                textView.setGravity(Gravity.RIGHT);
                                break;
                            case "center":
                                textView.setGravity(Gravity.CENTER);
                                break;
                            default:
                                textView.setGravity(Gravity.LEFT);
                                break;
                        }
                    } else {
                        textView.setGravity(Gravity.LEFT);
                    }
                    if (TextUtils.isEmpty(finalTextNormalColor)) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setTextColor(Color.parseColor(finalTextNormalColor));
                    }
                    //对图标put
                    if (menuItem.getStyle() == 1 && ResourcesUtil.getMipmapId(context, menuItem.getIconNormal()) > -1) {
                        Drawable iconDrawable = ContextCompat.getDrawable(context, ResourcesUtil.getMipmapId(context, menuItem.getIconNormal()));
                        ImageView leftMenuIcon = helper.getView(R.id.ivLeftMenuIcon);
                        leftMenuIcon.setImageDrawable(iconDrawable);
                    }
                    // Style 3 removes the icon from layout; every other style shows it. For
                    // example, style 2 shows the icon view but doesn't set its image.
                    helper.getView(R.id.ivLeftMenuIcon).setVisibility(menuItem.getStyle() == 3 ? View.GONE : View.VISIBLE);
                }
            };
        }
        // Items come straight from the LeftConfig in layout order, and row positions in the click
        // handler refer to this same order.
        adapter.addAll(leftConfig.getItems());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LayoutItem layoutItem = adapter.getItem(position);
                // 10 matches no case below, so an unparsable or null functionFlag ends up in the
                // default URL branch. For example, "abc" posts the item URL, while "4" opens the
                // browser.
                int functionCode = 10;
                try {
                    functionCode = Integer.parseInt(layoutItem.getFunctionFlag());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Codes 0, 1 and 3 post fixed String events and leave the menu open. Code 2 starts
                // AboutActivity, and codes 4 and 8 call the host directly.
                switch (functionCode) {
                    case 0:
                        EventBus.getDefault().post("share");
                        break;
                    case 1:
                        EventBus.getDefault().post("qrzxing");
                        break;
                    case 2:
                        startActivity(new Intent(context, AboutActivity.class));
                        break;
                    case 3:
                        EventBus.getDefault().post("clearCache");
                        break;
                    case 4:
                        mMainActivity.openBrowser();
                        break;
                    // Codes 5 to 7 post a navigation event and then close the menu, so the result
                    // is visible right away.
                    case 5:
                        EventBus.getDefault().post("goForward");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 6:
                        EventBus.getDefault().post("goBack");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 7:
                        EventBus.getDefault().post("reload");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 8:
                        mMainActivity.quit();
                        break;
                    // The item's URL is posted as a plain String event on the same bus as the
                    // fixed codes; an empty URL makes the tap do nothing.
                    default:
                        if (TextUtils.isEmpty(layoutItem.getUrl())) {
                            return;
                        }
                        EventBus.getDefault().post(layoutItem.getUrl());
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MainActivity, which fails fast
        // before any click can reach mMainActivity.
        this.mMainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_left_menu, container, false);
        // A background image is set only for menu type "2" with a positive resource id; otherwise
        // the layout's own background stays.
        if (mAppConfig.leftMenuType.equals("2") && mAppConfig.leftMenuBgImage > 0) {
            ImageView bg = view.findViewById(R.id.leftBg);
            bg.setImageResource(mAppConfig.leftMenuBgImage);
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before the super call, but getView() is already valid because onCreateView
        // has returned.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    public void onCreenOrientation(String state) {

    }

    @Override
    public void onAwakeOtherBrowser(String link) {

    }

    @Override
    public void controlNavigatorLayout(String callBack, String jsonInfo) {

    }

    @Override
    public void controlBottomTabLayout(boolean show, String isLong, String jsonInfo) {

    }

    @Override
    public void controlLeftMenuLayout(String jsonInfo) {

    }

    @Override
    public void controlNavLeftMenu(String operator, String callBack, String jsonInfo) {

    }

    @Override
    public void controlNavRightMenu(String operator, String callBack, String jsonInfo) {

    }


    @Override
    public void onFingerprint(String flag) {

    }

    @Override
    public void onHistoryBack() {

    }

    @Override
    public void onSetStateBarColor(String color) {

    }

    @Override
    public void onTabBarColor(String color) {

    }

    @Override
    public void onHideState(String hide) {

    }


    @Override
    public void onJsRefreshEnable(String finished, String type) {

    }

    @Override
    public void onImageClick(String finished) {
    }

    @Override
    public void onJsTitleName(String js, String key) {
    }

    @Override
    public void onJsNavBarAlpha(String finished, String info) {

    }

    @Override
    public void onJsTabbarAlpha(String finished, String info) {

    }

    @Override
    public void onSetDrawerLayout(String finished) {

    }


}
