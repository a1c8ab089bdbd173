/*
 * Runs a web-app shell whose look is driven by mAppConfig: it builds a status-bar placeholder, a
 * top navigation bar, a bottom tab host whose tabs are WebFragments, and an optional left drawer.
 * User actions from the top buttons, tab touches, popup menu items, the back and menu keys and
 * system dialog broadcasts go one of two ways. Some become JavaScript run in the current
 * WebFragment's browser. Others become EventBus string messages or direct actions such as quitting
 * or opening the drawer. Permission grants, activity results and an in-process pay broadcast come
 * back as JavaScript callbacks, with static Constants fields carrying data between the request and
 * its answer. Most methods assume initView has already assigned mTabHost, mDrawerLayout,
 * tabhostParent and barHeight.
 */
package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.systembar.SystemBarHelper;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.adapterhelper.TopMenuAdapter;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.MenuLeftFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.ContactModel;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AnimatorUtils;
import com.telvolio.webapp.utils.ContactUtil;
import com.telvolio.webapp.utils.DeviceUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.MyPermissionUtils;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.ScreenshortUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.telvolio.webapp.utils.UpDateControl;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.telvolio.webapp.views.MainView;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.telvolio.webapp.views.TopMenuView;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements MainView, TabHost.OnTabChangeListener, LocalBrowserChromeClient.VideoFullScreenCallback, ChangeBottomMenuListener, PermissionListener, NetChangeListeners, TopMenuAdapter.OnMenuItemCallBack {
    /**
     * Time in milliseconds of the last back press that doubleClick accepted as a "first" press; it
     * starts at zero, so the very first press always passes the 2000 ms test.
     */
    private long firstClick;//第一次点击时间
    /**
     * Created once on the first quit with exitType "0" and reused after that; onDestroy dismisses
     * it and resets it to null.
     */
    private CustomDialog customDialog;//退出应用对话框
    /**
     * Rebuilt for every scan result that is not an http address; its confirm button only hides it.
     */
    private CustomDialog qrDialog;
    private UpDateControl upDateControl;//版本更新控制
    /**
     * Assigned in initBottom; every lookup of the current fragment goes through its current tab
     * tag.
     */
    public MyFragmentTabHost mTabHost;//底部导航(自定义)
    /**
     * Filled from the measured tab host height whenever window focus changes;
     * controlBottomTabLayout substitutes 58 dp while it is still zero.
     */
    public int tabHostHeight;//底部导航条高度
    public ImageView mLeftMenu;//顶部栏左边按钮
    public ImageView share;//顶部栏右边按钮
    /**
     * Read by onClick when the left top button is tapped: "10" opens the configured top-left
     * dropdown menu, and any other value is handed to the current WebFragment's getFunction.
     */
    public String dynamicLeftNavigation;
    public  String dynamicRightNavigation;
    /**
     * When true, controlBottomTabLayout returns without doing anything, so no show, hide or toggle
     * request is applied.
     */
    public  boolean touchHide;
    /**
     * Set to controlBottomTabLayout's jsCallback argument only when that call passes isChange as
     * true.
     */
    public  boolean jsTabCallGone;
    public  boolean jsNavCallGone;
    public  FrameLayout tabhostParent;
    private ActionMenuPopuWindow popuWindow;
    public RelativeLayout mNavigateLayout;
    /**
     * Copied from navBarLeftBtnFunction in initNavigator; "-1" hides the left button.
     */
    private String leftBtnFunction;
    private String rightBtnFunction;
    public TextView title;//顶部栏title
    public MyDrawerLayout mDrawerLayout;
    private WebFragment currentFragment;
    /**
     * Number of configured bottom items, handed to ActionMenuPopuWindow when a tab's popup menu is
     * built.
     */
    private int bottomSize;
    /**
     * Name of the JavaScript function that onPayCallback calls with the pay result code; it is
     * cleared after one call, and while it is empty incoming pay results are dropped.
     */
    public static String jsCallbackMethod;
    private ContactUtil contactUtil;
    /**
     * Stopped in onDestroy only when startScreenshort is also true.
     */
    public ContentObserver contentObserver;
    public boolean startScreenshort;
    /**
     * Only created when mAppConfig.keyListen is set, which is why onDestroy checks it for null
     * before unregistering.
     */
    private InnerRecevier innerReceiver;//最近任务/Home键广播

    /**
     * View sized to the status bar height so page content starts below the status bar after the
     * window is made immersive.
     */
    public View barHeight;//顶部栏占位



    /**
     * Registers with EventBus before anything else so onEventMainThread can receive messages for
     * the activity's whole life; onDestroy unregisters it. Push setup then depends on pushType and
     * the device manufacturer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        String manufacturer = DeviceUtils.getManufacturer();
        //推送
        if (mAppConfig.isPush) {
            // Push types "3" and "2" only register when the manufacturer matches, so on any other
            // device nothing is registered; type "1" registers on every device.
            if ("3".equals(mAppConfig.pushType) && "Huawei".equalsIgnoreCase(manufacturer)) { // 是否是华为手机
                PushComponent.hwInit(this);
            } else if ("2".equals(mAppConfig.pushType) && "Xiaomi".equalsIgnoreCase(manufacturer)) {//是否是小米手机
                // The raw sound resource is looked up by name and passed with isPushSound and the
                // launcher icon to the push registration.
                int soundId = ResourcesUtil.getRawId(this, "test");
                PushComponent.registMiPush(this, mAppConfig.isPushSound, R.mipmap.ic_launcher, soundId);
            } else if ("1".equals(mAppConfig.pushType)) {//极光
                int soundId = ResourcesUtil.getRawId(this, "test");
                PushComponent.jpushInt(this, mAppConfig.isPushSound, R.mipmap.ic_launcher, soundId);
            }
        }

        if (mAppConfig.keyListen) {
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra when Home or the
            // recent-apps key is pressed. InnerRecevier turns those reasons into onHome() and
            // onTask() JavaScript calls.
            innerReceiver = new InnerRecevier();
            //动态注册系统按显示最近任务列表广播
            registerReceiver(innerReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void initView() {
        //注册微信观察者
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION);
        // LocalBroadcastManager only delivers broadcasts sent inside this process;
        // PayPushBroadcast listens for PAY_ACTION and onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayBroadcast, filter);

        //加载布局
        if (Utils.isAlpha(mAppConfig.navBarAlpha) && !Utils.isAlpha(mAppConfig.tabBarAlpha)) {
            // One of four layouts is picked from whether the nav bar and tab bar are translucent
            // per Utils.isAlpha. Nav bar only gives the nav_alpha layout, tab bar only gives
            // tab_alpha, both give full, and neither gives the plain activity_main.
            setContentView(R.layout.activity_main_nav_alpha);
        } else if (!Utils.isAlpha(mAppConfig.navBarAlpha) && Utils.isAlpha(mAppConfig.tabBarAlpha)) {
            setContentView(R.layout.activity_main_tab_alpha);
        } else if (Utils.isAlpha(mAppConfig.tabBarAlpha) && Utils.isAlpha(mAppConfig.navBarAlpha)) {
            setContentView(R.layout.activity_main_full);
        } else {
            setContentView(R.layout.activity_main);
        }

        // Looked up before initBottom runs, because initBottom hides this container when the
        // bottom menu is switched off.
        tabhostParent= findViewById(R.id.tabhostParent);
        //初始化顶部栏
        initNavigator();

        // From KitKat on, the status bar is made immersive and the placeholder views supply the
        // space it covers; on older versions the placeholder is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//占位
            barHeight = findViewById(R.id.barHeight);
            SystemBarHelper.immersiveStatusBar(this, 0);//全屏显示
            // Both alpha strings are parsed as floats. When both are below 1, for example 0.5 and
            // 0.8, a second placeholder of twice the status bar height is shown.
            if ((Float.parseFloat(mAppConfig.navBarAlphaStr) < 1) && (Float.parseFloat(mAppConfig.tabBarAlphaStr) < 1)) {
                View bar2 = findViewById(R.id.barHeight2);
                ViewGroup.LayoutParams layoutParams = bar2.getLayoutParams();
                layoutParams.height = SystemBarHelper.getStatusBarHeight(this) * 2;
                bar2.setLayoutParams(layoutParams);
                bar2.setVisibility(View.VISIBLE);
            }
            barHeight.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
            layoutParams.height = SystemBarHelper.getStatusBarHeight(this);
            barHeight.setLayoutParams(layoutParams);
            // The placeholder first takes the plain status colour. With the nav bar on, that
            // colour is replaced by stateColorStr with the integer navBarAlpha applied, so it
            // blends with a translucent nav bar.
            barHeight.setBackgroundColor(mAppConfig.stateColor);
            if (mAppConfig.isNav) {
                barHeight.setBackgroundColor(Utils.colorAlpha(mAppConfig.stateColorStr, Integer.parseInt(mAppConfig.navBarAlpha)));
            }
            SystemBarHelper.setHeightAndPadding(this, barHeight);

            // A stateTextColor of 1 switches the status bar icons and text to the dark style for
            // light backgrounds.
            if (mAppConfig.stateTextColor == 1) {
                Utils.setStatusBarDarkMode(getWindow(), true);
            }

        } else {
            // Below KitKat the status bar is not overlaid, so no placeholder height is needed.
            findViewById(R.id.barHeight).setVisibility(View.GONE);
        }

        //copyright
        initCopyright();

        //初始化底部导航
        initBottom();

        //初始化左侧边栏菜单
        initLeftMenu();

        //版本更新
        upDateControl = new UpDateControl(mcontext);
        // Must run after upDateControl is created on the line above, since checkUpdate calls
        // straight into it.
        checkUpdate();

    }


    /**
     * Fills in the top bar from config. When isNav is false, the bar and its line are hidden and
     * mNavigateLayout, share and mLeftMenu are never assigned. Otherwise it sets the colours and
     * alpha and wires both icon buttons to onClick.
     */
    private void initNavigator() {
        title = findViewById(R.id.navTitle);
        title.setTextColor(mAppConfig.navTextColor);
        if (!mAppConfig.isNav) {
            findViewById(R.id.navLayout).setVisibility(View.GONE);
            findViewById(R.id.navLine).setVisibility(View.GONE);
        } else {
            try {
                // The try covers Color.parseColor, which throws IllegalArgumentException on a
                // colour string it cannot read, and parseFloat; either failure only leaves the
                // line with its layout defaults.
                findViewById(R.id.navLine).setBackgroundColor(Color.parseColor(mAppConfig.navBarLineColor));
                if (Float.parseFloat(mAppConfig.navBarAlphaStr) < 1) {
                    findViewById(R.id.navLine).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A controlHidenNavBar value of "0" hides the native bar, but the buttons below are
            // still configured so later code can show it again.
            if (mAppConfig.controlHidenNavBar.equals("0")) {//隐藏原生顶部栏
                findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = findViewById(R.id.navLayout); //顶部栏布局
            mNavigateLayout.setBackgroundColor(mAppConfig.mNavColor);
            if (Utils.isAlpha(mAppConfig.navBarAlpha)) {
                // Drawable.setAlpha takes 0 to 255, so navBarAlpha is parsed as an integer here,
                // while navBarAlphaStr is compared as a float elsewhere.
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(mAppConfig.navBarAlpha));
            }

            //图标按钮
            rightBtnFunction = mAppConfig.navBarRightBtnFunction;
            // Both top buttons use this activity as click listener, and onClick tells them apart
            // by view id.
            share = findViewById(R.id.share);
            share.setOnClickListener(this);
            // "-1" hides the button; any other non-empty value shows it with the configured mipmap
            // icon; an empty value leaves the layout's own visibility and icon.
            if (!TextUtils.isEmpty(rightBtnFunction) && "-1".equals(rightBtnFunction)) {
                share.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(rightBtnFunction)) {
                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourcesUtil.getMipmapId(this,mAppConfig.rightBtn));
            }

            leftBtnFunction = mAppConfig.navBarLeftBtnFunction;
            mLeftMenu = findViewById(R.id.ivOpenLeft);//左边按钮
            mLeftMenu.setOnClickListener(this);
            if (!TextUtils.isEmpty(leftBtnFunction) && "-1".equals(leftBtnFunction)) {
                mLeftMenu.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(leftBtnFunction)) {
                mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(this,mAppConfig.leftBtn));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Re-reads the tab host height on every focus change, because by then layout has run and
     * getHeight returns a measured value; controlBottomTabLayout uses it as the height to restore
     * when showing the bar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        tabHostHeight = mTabHost.getHeight();
    }
    /**
     * 版权
     */
    private void initCopyright() {
        if (mAppConfig.isCopyrightBtn) {
            TextView copyright = findViewById(R.id.copyright);
            if (Utils.isAlpha(mAppConfig.tabBarAlpha)) {
                copyright.getBackground().setAlpha(Integer.parseInt(mAppConfig.tabBarAlpha));
            }
            copyright.setVisibility(View.VISIBLE);
            copyright.setText(mAppConfig.copyrightTitle);
            copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(mAppConfig.copyrightUrl));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 加载左侧边栏
     */
    private void initLeftMenu() {
        mDrawerLayout = findViewById(R.id.id_drawerLayout);
            // A transparent scrim keeps the page from being dimmed while the drawer is open; the
            // custom slide animation below does the visual work instead.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // An isSwipe value of "2" lets the user swipe the drawer open; any other value locks it
        // closed, so only openLeftMenu can show it.
        if (mAppConfig.isSwipe.equals("2")) {//是否支持左侧菜单侧滑
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // The menu fragment, background and slide listener are only installed when the left menu
        // is enabled; otherwise the drawer stays empty and locked.
        if (mAppConfig.isLeftMenu) {
            //设置fragment
            getSupportFragmentManager().beginTransaction().add(R.id.left_menu_content, new MenuLeftFragment()).commit();
            // leftMenuBgImage is a resource id, and zero or less means no background is set.
            if (mAppConfig.leftMenuBgImage > 0) {
                mDrawerLayout.setBackgroundResource(mAppConfig.leftMenuBgImage);
            }
            if (mAppConfig.isSwipe.equals("2")) {//是否支持左侧菜单侧滑
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            initEvents();
        }
    }

    /**
     * 对抽屉事件的监听
     */
    private void initEvents() {
        // The slide listener animates the page alongside the drawer; the style is chosen by
        // leftMenuType, and onDrawerClosed restores the browser's default layer type.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            /**
             * 让主内容的动画效果与侧边栏划出的动画效果同步
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Child 0 of the drawer layout is the main content; the drawer view passed in is
                // the menu being slid.
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // scale is the fraction still closed, so it falls from 1 to 0 as the drawer opens.
                // For slideOffset 0.5: scale 0.5, content scale 0.9, menu scale 0.85, menu alpha
                // 0.8, content shifted by half the menu width.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                // Type "0" scales both views and fades the menu; type "1" only fades the menu and
                // slides the content; type "2" leaves both untouched.
                if(mAppConfig.leftMenuType.equals("0")) {
                    if (drawerView.getTag().equals("LEFT")) {
                        ((WebFragment)getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);

                        // The menu grows from 0.7 to 1 while the content shrinks from 1 to 0.8.
                        // Pivoting the content at its left edge and vertical centre keeps it
                        // against the opening menu.
                        float leftScale = 1 - 0.3f * scale;
                        ViewHelper.setScaleX(mMenu, leftScale);
                        ViewHelper.setScaleY(mMenu, leftScale);
                        ViewHelper.setScaleX(mContent, rightScale);
                        ViewHelper.setScaleY(mContent, rightScale);
                        ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));

                        ViewHelper.setPivotX(mContent, 0);
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.postInvalidate();
                    }
                }else if(mAppConfig.leftMenuType.equals("1")){
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));

                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    // The animated views are drawn through the software layer set on the current
                    // browser while sliding; onDrawerClosed switches that back to LAYER_TYPE_NONE.
                    mContent.invalidate();
                }else if(mAppConfig.leftMenuType.equals("2")){

                }


            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // Only closing resets the layer type; onDrawerOpened does nothing, so the browser
            // stays on the software layer while the drawer is open.
            @Override
            public void onDrawerClosed(View drawerView) {
                ((WebFragment)getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_NONE);
            }
        });

    }

    /**
     * 加载底部导航
     */
    private void initBottom() {
        // The tab host must be set up with the fragment manager and the realtabcontent container
        // before any tab is added, because each tab's page is a WebFragment placed in that
        // container.
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        // setShowDividers exists from API 11 on, hence the version check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        //加载属性
        loadProperties();
        // Tabs are already added by loadProperties at this point, so defIndex selects one of them;
        // without a bottom config the first tab is chosen.
        if (mAppConfig.layoutConfig.getBottomConfig()!=null) {
            mTabHost.setCurrentTab(mAppConfig.layoutConfig.getBottomConfig().getDefIndex());
        }else {
            mTabHost.setCurrentTab(0);
        }
        try {
            // The divider colour comes from a config string, and parse failures are caught so a
            // bad value only keeps the default colour.
            findViewById(R.id.divide).setBackgroundColor(Color.parseColor(mAppConfig.tabLineColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the bottom menu off, the tabs still exist and drive which WebFragment is shown;
        // only the bar and its divider are hidden.
        if (!mAppConfig.isBottomMenu) {
            tabhostParent.setVisibility(View.GONE);
            findViewById(R.id.divide).setVisibility(View.GONE);
        }
    }


    /**
     * 根据json属性加载底部导航条
     */
    private void loadProperties() {
        // Turns each bottom config item into a tab whose page is a WebFragment. Item style 1 shows
        // icon and text, 2 icon only, 3 text only, as the branches below treat them. The bar
        // height and the text, colour and icon settings are only applied when the bottom menu is
        // shown.
        boolean isAllTextOrIcon = false;//用于判断底部导航栏是否只有文字或者只有图标
        if (mAppConfig.isBottomMenu) {
            int textTabCount = 0;
            int iconTabCount = 0;
            for (LayoutItem item : mAppConfig.layoutConfig.getBottomConfig().getItems()) {
                if (item.getStyle() == 3) {
                    ++textTabCount;
                }
                if (item.getStyle() == 2) {
                    ++iconTabCount;
                }
            }
            // The flag is true only when every item shares one pure style. With styles 3,3,1 the
            // text count is 2 of 3, so it stays false and text-only tabs keep their icon view to
            // line up with the mixed tab.
            if (textTabCount == mAppConfig.layoutConfig.getBottomConfig().getItems().size() || iconTabCount == mAppConfig.layoutConfig.getBottomConfig().getItems().size()) {
                isAllTextOrIcon = true;
            }

            //设置底部导航高度
            bottomSize = mAppConfig.layoutConfig.getBottomConfig().getItems().size();
            int viewHeightInt;
            try {
                String viewHeight = mAppConfig.layoutConfig.getBottomConfig().getViewHeight();
                // viewHeight is a number string converted by Utils.realyPx; a non-numeric value or
                // a result of zero or less falls back to 45 dp.
                viewHeightInt = Utils.realyPx(this, Integer.parseInt(viewHeight));
                if (viewHeightInt <= 0) {
                    viewHeightInt = Utils.dip2px(this, 45);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                viewHeightInt = Utils.dip2px(this, 45);
            }

            ViewGroup.LayoutParams layoutParams = mTabHost.getLayoutParams();
            layoutParams.height = viewHeightInt;
            mTabHost.setLayoutParams(layoutParams);
            mTabHost.requestLayout();
        }

        int i = 0;
        //tab背景颜色默认值
        int norColor = Color.WHITE;
        int checkedColor = Color.WHITE;
        try {
            norColor = Color.parseColor(mAppConfig.layoutConfig.getBottomConfig().getItemNormalColor());
            checkedColor = Color.parseColor(mAppConfig.layoutConfig.getBottomConfig().getItemPressColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String size = mAppConfig.layoutConfig.getBottomConfig().getItemTextSize();//底部文本大小
        for (final LayoutItem item : mAppConfig.layoutConfig.getBottomConfig().getItems()) {
            // Each tab's tag is "tab" plus its index; onTabChanged strips the prefix to find the
            // config item again.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + i);
            // A fresh indicator is inflated per tab with no parent, so every tab owns its own
            // title and icon views.
            View indicator = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, null);
            // With the bottom menu hidden, indicators keep their inflated defaults because they
            // are never seen.
            if (mAppConfig.isBottomMenu) {//是否显示底部导航--控制其他设置
                indicator.setBackgroundDrawable(SelectorUtils.generatorDrawableState(norColor, checkedColor));
                if (Utils.isAlpha(mAppConfig.tabBarAlpha)) {
                    indicator.getBackground().setAlpha(Integer.parseInt(mAppConfig.tabBarAlpha));
                }
                TextView tabTitle = indicator.findViewById(R.id.tab_title);
                ImageView tabIcon = indicator.findViewById(R.id.ivTabIcon);

                //设置字体大小
                if (!TextUtils.isEmpty(size)) {
                    // Text size must be a whole number string, because it goes through
                    // Integer.parseInt.
                    tabTitle.setTextSize(Integer.parseInt(size));
                }
                if (item.getStyle() == 1 || item.getStyle() == 3) {
                    // A text-only tab hides its icon only when all tabs are text-only; in a mixed
                    // bar the empty icon view keeps titles vertically aligned.
                    if (isAllTextOrIcon) {
                        tabIcon.setVisibility(View.GONE);
                    }
                    String textNormalColor = mAppConfig.layoutConfig.getBottomConfig().getTextNormalColor();
                    String textPressColor = mAppConfig.layoutConfig.getBottomConfig().getTextPressColor();
                    ColorStateList textStateColor = SelectorUtils.createColorStateList(Color.parseColor(textNormalColor), Color.parseColor(textPressColor));
                    tabTitle.setTextColor(textStateColor);
                    tabTitle.setText(item.getName());
                }
                if (item.getStyle() == 1 || item.getStyle() == 2) {
                    tabIcon.setLayoutParams(new LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10, mTabHost.getHeight() / 2 - 10));
                    StateListDrawable iconStateDrawable = SelectorUtils.generatorDrawableState(MainActivity.this, item.getIconNormal(), item.getIconPress());
                    tabIcon.setImageDrawable(iconStateDrawable);

                    // An icon-only tab hides its title and centres the icon inside its bounds.
                    if (item.getStyle() == 2) {
                        tabTitle.setVisibility(View.GONE);
                    }
                    if (item.getStyle() == 2) {
                        tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            }
            tabSpec.setIndicator(indicator);
            // The factory's empty View is only a placeholder; the page shown for the tab is the
            // WebFragment class passed to addTab with its arguments.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            Bundle args = new Bundle();
            boolean isFirst = false;
            // Only the default tab is marked as first load, but when the bottom menu is hidden
            // every tab is, since the user cannot reach the others by tapping.
            if (i == mAppConfig.layoutConfig.getBottomConfig().getDefIndex()) {
                isFirst = true;
            }
            if (!mAppConfig.isBottomMenu) {//如果隐藏底部tab菜单
                isFirst = true;
            }
            args.putBoolean("isFirstLoad", isFirst);
            args.putString("titleText", item.getTitle());
            String url;
            // mainUrl, when set, is the page loaded first; the item's url is still what the touch
            // listener and onTabChanged act on.
            if (!TextUtils.isEmpty(item.getMainUrl())) {
                url = item.getMainUrl();
            } else {
                url = item.getUrl();
            }
            args.putString("url", url);
            args.putInt("tab_index", i);

            // The instance is created only to get its class; the tab host builds the fragment
            // itself from that class and args.
            mTabHost.addTab(tabSpec, WebFragment.newInstance().getClass(), args);
            // The touch listener is attached to the indicator at this index so taps can run
            // actions or JavaScript before, or instead of, switching tabs.
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(new OnTouchListener(i, item));
            i++;


        }


    }

    /**
     * 底部导航tab的触摸监听
     */
    private class OnTouchListener implements View.OnTouchListener {
        /**
         * Position of the tab this listener belongs to, compared against the current tab to detect
         * a tap on the tab already shown.
         */
        private int index;
        private LayoutItem item;

        private OnTouchListener(int index, LayoutItem item) {
            this.index = index;
            this.item = item;
        }

        /**
         * Acts only on ACTION_DOWN. Returning false lets the tab host go on and switch tabs, while
         * returning true consumes the touch, so tabs bound to a numeric function never become
         * selected. A tab with a URL is treated by its scheme; otherwise a purely numeric
         * btnFunction picks a built-in action.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (!TextUtils.isEmpty(item.getUrl())) {
                    // The "http" prefix test already matches "https" addresses. Only a tap on the
                    // tab already shown is reported as a reselect here; a tap on another tab
                    // reaches onTabChanged after the switch.
                    if (item.getUrl().startsWith("http") || item.getUrl().startsWith("https")) {
                        Fragment currentFragment = getCurrentFragment();
                        if (index == mTabHost.getCurrentTab() && currentFragment instanceof OnTabReselectListener) {
                            OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                            listener.onTabReselect(item, false);
                        }
                    } else if (item.getUrl().startsWith("tel:") || item.getUrl().startsWith("sms") || item.getUrl().startsWith("Mailto:")) {
                        ((WebFragment) getCurrentFragment()).postJS("window.location.href = '" + item.getUrl() + "'");
                        // Phone, message and mail links are handed to the current page as a
                        // location change, and false still lets the tab switch afterwards. A
                        // "javascript:" URL is wrapped like a "BSL." call, inside the function
                        // body its leading "javascript:" parses as a statement label, and
                        // "BSL.x()" becomes "javascript:(!function(){BSL.x()}())".
                        return false;
                    } else if (item.getUrl().startsWith("BSL.")) {
                        ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + item.getUrl() + "}())");
                    } else if (item.getUrl().startsWith("javascript:")) {
                        ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + item.getUrl() + "}())");
                    }
                } else if (!TextUtils.isEmpty(item.getBtnFunction()) && Pattern.matches("\\d+",item.getBtnFunction())) {
                    // Pattern.matches needs the whole string to be digits, so values such as "10"
                    // or "3" reach this switch and "3a" does not. Any digit string outside 0 to 10
                    // falls to default and returns false.
                    switch (item.getBtnFunction()) {
                        //分享
                        case "0":
                            EventBus.getDefault().post("share");
                            // Most actions go out as plain EventBus strings rather than direct
                            // calls, so whichever subscriber handles "share", "reload" and the
                            // rest does the work.
                            return true;
                        //扫码
                        case "1":
                            EventBus.getDefault().post("qrzxing");
                            return true;
                        //关于
                        case "2":
                            startActivity(new Intent(MainActivity.this, AboutActivity.class));
                            return true;
                        //清除缓存
                        case "3":
                            EventBus.getDefault().post("clearCache");
                            return true;
                        //浏览器打开
                        case "4":
                            openBrowser();
                            return true;
                        //前进
                        case "5":
                            EventBus.getDefault().post("goForward");
                            return true;
                        //后退
                        case "6":
                            EventBus.getDefault().post("goBack");
                            return true;
                        //刷新
                        case "7":
                            EventBus.getDefault().post("reload");
                            return true;
                        //退出
                        case "8":
                            quit();
                            return true;
                        //打开左侧
                        case "9":
                            openLeftMenu();
                            return true;
                        //底部导航菜单
                        case "10":
                            if (item.getBottomMenu() != null && item.getBottomMenu().size() > 0) {
                                popupMenu(v, item);
                            }
                            // The popup only opens when the item has sub-items, but the touch is
                            // consumed either way, so such a tab never becomes selected.
                            return true;
                        default:
                            break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 顶部栏左右按钮点击
     */
    @Override
    public void onClick(View v) {
        // Taps on the two top-bar icons are routed through the dynamic navigation values, not the
        // config values read in initNavigator. "10" shows a TopMenuView dropdown 5 px below the
        // button if the matching menu has items; any other value goes to the current WebFragment's
        // getFunction.
        switch (v.getId()) {
            case R.id.ivOpenLeft:
                if (dynamicLeftNavigation.equals("10")){
                    if (mAppConfig.layoutConfig.getTopLeftMenu()!=null&&mAppConfig.layoutConfig.getTopLeftMenu().getItems()!=null&&mAppConfig.layoutConfig.getTopLeftMenu().getItems().size()>0){
                        // The left and right menus share one TopMenuView field, so menuItemClick
                        // and onDestroy can dismiss whichever is open.
                        topMenuView=new TopMenuView(this,mAppConfig.layoutConfig.getTopLeftMenu(),null);
                        topMenuView.showAsDropDown(v,0,5);
                    }
                }else {
                    ((WebFragment) getCurrentFragment()).getFunction(dynamicLeftNavigation);
                }
                break;
            case R.id.share:
                if (dynamicRightNavigation.equals("10")){
                    if (mAppConfig.layoutConfig.getTopRightMenu()!=null&&mAppConfig.layoutConfig.getTopRightMenu().getItems()!=null&&mAppConfig.layoutConfig.getTopRightMenu().getItems().size()>0){
                        topMenuView=new TopMenuView(this,null,mAppConfig.layoutConfig.getTopRightMenu());
                        topMenuView.showAsDropDown(v,0,5);
                    }
                }else {
                    ((WebFragment) getCurrentFragment()).getFunction(dynamicRightNavigation);
                }
                break;
        }
    }


    //////////////////javascript控制////////////////////
    //视频播放全屏与非全屏
    @Override
    public void onShowFull() {
        // Hides the top bar while a page video plays full screen; onHideFull shows it again.
        mNavigateLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHideFull() {
        mNavigateLayout.setVisibility(View.VISIBLE);
    }

    //底部导航tab按钮控制
    @Override
    public void changeBottomMenu(final BottomMenuItemModel model) {
        // Called with a model from page script. Only the upper bound of itemId is checked, and the
        // view work is run through runOnUiThread because views may only be touched on the main
        // thread.
        if (model.getItemId() <= mAppConfig.layoutConfig.getBottomConfig().getItems().size() - 1) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getChildTabViewAt returns the indicator inflated in loadProperties, so the
                    // same tab_title and ivTabIcon ids are found here.
                    View view = mTabHost.getTabWidget().getChildTabViewAt(model.getItemId());
                    ImageView tabIcon = view.findViewById(R.id.ivTabIcon);
                    TextView textView = view.findViewById(R.id.tab_title);
                    // The icon is only replaced when both state images are given. The size is half
                    // the tab host height minus 10, so a 100 px host gives a 40 px square icon.
                    if (!TextUtils.isEmpty(model.getImageDefault()) && !TextUtils.isEmpty(model.getImageSelect())) {
                        tabIcon.setLayoutParams(new LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10, mTabHost.getHeight() / 2 - 10));
                        StateListDrawable iconStateDrawable = SelectorUtils.generatorDrawableState(MainActivity.this, model.getImageDefault(), model.getImageSelect());
                        tabIcon.setImageDrawable(iconStateDrawable);
                    }
                    if (!TextUtils.isEmpty(model.getTitle())) {
                        textView.setText(model.getTitle());
                    }
                    if (model.getFontSize()!=-1){
                        textView.setTextSize(model.getFontSize());
                    }
                    if (!TextUtils.isEmpty(model.getColorDefault()) && !TextUtils.isEmpty(model.getColorSelect())) {
                        ColorStateList textStateColor = SelectorUtils.createColorStateList(Color.parseColor(model.getColorDefault()), Color.parseColor(model.getColorSelect()));
                        textView.setTextColor(textStateColor);
                    }
                    // Here style arrives as a string "1", "2" or "3" with the same meaning as the
                    // integer styles in loadProperties; any other value leaves visibility
                    // unchanged.
                    if (model.getStyle().equals("1")) {
                        tabIcon.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                    } else if (model.getStyle().equals("2")) {
                        tabIcon.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    } else if (model.getStyle().equals("3")) {
                        tabIcon.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }

                    //改变底部导航条链接
                    if (!TextUtils.isEmpty(model.getName())) {
                        // Writing back into the config item, and not only the view, makes later
                        // taps and onTabChanged use the new title, URL and function.
                        mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getItemId()).setTitle(model.getName());
                    }

                    // A new URL replaces the old one. If only a function is given, the URL is
                    // cleared so the touch listener falls through to the btnFunction branch. For
                    // example, function "9" on item 2 makes a tap on tab 2 open the drawer.
                    if (!TextUtils.isEmpty(model.getUrl())){
                        mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getItemId()).setUrl(model.getUrl());
                    }else if (!TextUtils.isEmpty(model.getFunction())){
                        mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getItemId()).setUrl("");
                        mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getItemId()).setBtnFunction(model.getFunction());

                    }
                    //设置底部导航点击事件
                    if (!TextUtils.isEmpty(model.getClickEvent())){
                        // Whatever reads this value, this method only records it on the item.
                        mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getItemId()).setBottomItemClickEvent(model.getClickEvent());
                    }

                    //是否改为默认选中
                    if (model.getSelectId()>-1&&model.getSelectId()<mAppConfig.layoutConfig.getBottomConfig().getItems().size()){
                        // An in-range selectId with a URL switches to that tab and reports a
                        // reselect with true. Without a URL, that item's btnFunction is run at
                        // once, the same way a tap on it would be.
                        if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getSelectId()).getUrl())){
                            mTabHost.setCurrentTab(model.getSelectId());
                            Fragment currentFragment = getCurrentFragment();
                            if (currentFragment!=null&&currentFragment instanceof OnTabReselectListener){
                                OnTabReselectListener listener= (OnTabReselectListener) currentFragment;
                                listener.onTabReselect(mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getSelectId()), true);
                            }
                        }else if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getSelectId()).getBtnFunction())){
                            // This switch mirrors the touch listener's, except that it does not
                            // return; case "10" anchors the popup on that tab's indicator view.
                            final LayoutItem item = mAppConfig.layoutConfig.getBottomConfig().getItems().get(model.getSelectId());
                            switch (item.getBtnFunction()) {
                                //分享
                                case "0":
                                    EventBus.getDefault().post("share");
                                    break;
                                //扫码
                                case "1":
                                    EventBus.getDefault().post("qrzxing");
                                    break;
                                //关于
                                case "2":
                                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                                    break;
                                //清除缓存
                                case "3":
                                    EventBus.getDefault().post("clearCache");
                                    break;
                                //浏览器打开
                                case "4":
                                    openBrowser();
                                    break;
                                //前进
                                case "5":
                                    EventBus.getDefault().post("goForward");
                                    break;
                                //后退
                                case "6":
                                    EventBus.getDefault().post("goBack");
                                    break;
                                //刷新
                                case "7":
                                    EventBus.getDefault().post("reload");
                                    break;
                                //退出
                                case "8":
                                    quit();
                                    break;
                                //打开左侧
                                case "9":
                                    openLeftMenu();
                                    break;
                                //底部导航菜单
                                case "10":
                                    View v = mTabHost.getTabWidget().getChildTabViewAt(model.getSelectId());
                                    if (item.getBottomMenu() != null && item.getBottomMenu().size() > 0) {
                                        popupMenu(v, item);
                                    }
                                    break;

                            }
                        }

                    }

                }
            });
        }
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case Constants.PERMISSION_CONTACT:
                // Opens the system contact picker; the chosen contact comes back in
                // onActivityResult under CONTACT_CALLBACK.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), Constants.CONTACT_CALLBACK);
                break;
            case Constants.PERMISSION_CONTACT_ALL:
                ContactUtil allContactUtil = new ContactUtil(this);
                // Every contact from ContactUtil is serialised to JSON and handed to the page's
                // allContactCallBack function.
                String data = gson.toJson(allContactUtil.getContactList());
                postJsCallback(Constants.allContactCallBack, data);
                break;
            case Constants.WRITE_CONTACTS:
                // The page must have stored both the contact JSON and the callback name before
                // asking; if either is empty, nothing happens and no callback is sent.
                if (!TextUtils.isEmpty(Constants.addContactData) && !TextUtils.isEmpty(Constants.addContactCallBack)) {
                    AddContact model = new AddContact();
                    try {
                        // A malformed contact JSON shows a toast and returns without calling the
                        // page back. Otherwise the page gets "1" if addContact succeeds and "0" if
                        // not.
                        model = gson.fromJson(Constants.addContactData, AddContact.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        Utils.showToast(this, "联系人信息有误");
                        return;
                    }
                    ContactUtil addContactUtil = new ContactUtil(this);
                    if (addContactUtil.addContact(model)) {
                        postJsCallback(Constants.addContactCallBack, "1");
                    } else {
                        postJsCallback(Constants.addContactCallBack, "0");
                    }
                }
                break;
            case Constants.WRITE_STORAGE:
                try {
                    // js_data is expected to hold a JSON array of URL strings, which the download
                    // service receives as "urls" with type 1.
                    ArrayList<String> urls = gson.fromJson(Constants.js_data, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    Intent intent = new Intent(this, DownloadFileExcutorService.class);
                    Bundle extra = new Bundle();
                    extra.putInt("type", 1);
                    extra.putStringArrayList("urls", urls);
                    intent.putExtras(extra);
                    startService(intent);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so a stale list is never reused, whether parsing
                    // succeeded or not.
                    Constants.js_data = null;
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onDenied(List<String> deniedPermission, int requestCode) {
        switch (requestCode) {
            case Constants.PERMISSION_CONTACT:
            case Constants.PERMISSION_CONTACT_ALL:
                // Each denied group opens the settings screen through MyPermissionUtils with a
                // label naming the missing access; codes not listed here are ignored.
                MyPermissionUtils.openSettingActivity(this, "读取联系人", -1);
                break;
            case Constants.WRITE_CONTACTS:
                MyPermissionUtils.openSettingActivity(this, "修改联系人", -1);
                break;
            case Constants.PERMISSION_READ_PHONE:
                MyPermissionUtils.openSettingActivity(this, "读取手机状态", -1);
                break;
        }
    }

    /**
     * @param callbackMethod js回调方法
     */
    private void postJsCallback(String callbackMethod, String data) {
        // Builds the call with JavaScriptUtils.geneciCallbackFunction and posts it into whichever
        // browser the current WebFragment uses, the local one or the X5 one per
        // Utils.isLocalWebview. The current fragment must therefore exist and be a WebFragment.
        String javascript = JavaScriptUtils.geneciCallbackFunction(callbackMethod, data);
        if (Utils.isLocalWebview(this)) {
            JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getLocalBrowser(), javascript);
        } else {
            JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getX5Browser(), javascript);
        }
    }

    @Override
    public void onNetType(String type) {
        // An empty NetCallBackMethod means the page registered no listener, so network type
        // changes are not forwarded.
        if (!Constants.NetCallBackMethod.equals("")) {
            String javascript = JavaScriptUtils.geneciCallbackFunction(Constants.NetCallBackMethod, type);
            if (Utils.isLocalWebview(this)) {
                JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getLocalBrowser(), javascript);
            } else {
                JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getX5Browser(), javascript);
            }
        }

    }

    @Override
    public void menuItemClick(LayoutItem item) {
        // Shared by the top dropdowns and the bottom popup, so the top menu is closed first
        // whichever one was used.
        if (topMenuView!=null){
            topMenuView.dismiss();
        }
        if (!TextUtils.isEmpty(item.getUrl())) {
            // http addresses are posted to EventBus as a bare string for a subscriber to act on,
            // while tel, sms, mail and script entries run in the current page as in the tab touch
            // listener.
            if (item.getUrl().startsWith("http") || item.getUrl().startsWith("https")) {
                EventBus.getDefault().post(item.getUrl());
            } else if (item.getUrl().startsWith("tel:") || item.getUrl().startsWith("sms") || item.getUrl().startsWith("Mailto:")) {
                ((WebFragment) getCurrentFragment()).postJS("window.location.href = '" + item.getUrl() + "'");
            } else if (item.getUrl().startsWith("BSL.")) {
                ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + item.getUrl() + "}())");
            } else if (item.getUrl().startsWith("javascript:")) {
                ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + item.getUrl() + "}())");
            }
        } else if (!TextUtils.isEmpty(item.getFunctionFlag()) && Pattern.matches("\\d+",item.getFunctionFlag())) {
            // The same numeric actions as the tab touch listener, without "10", so a menu entry
            // cannot open another bottom popup; unknown numbers do nothing.
            switch (item.getFunctionFlag()) {
                //分享
                case "0":
                    EventBus.getDefault().post("share");
                    break;
                //扫码
                case "1":
                    EventBus.getDefault().post("qrzxing");
                    break;
                //关于
                case "2":
                    startActivity(new Intent(this, AboutActivity.class));
                    break;
                //清除缓存
                case "3":
                    EventBus.getDefault().post("clearCache");
                    break;
                //浏览器打开
                case "4":
                    openBrowser();
                    break;
                //前进
                case "5":
                    EventBus.getDefault().post("goForward");
                    break;
                //后退
                case "6":
                    EventBus.getDefault().post("goBack");
                    break;
                //刷新
                case "7":
                    EventBus.getDefault().post("reload");
                    break;
                //退出
                case "8":
                    quit();
                    break;
                //打开左侧
                case "9":
                    openLeftMenu();
                    break;
            }
        }
    }

    /**
     * Holds the last dropdown opened from onClick so it can be dismissed on item click or in
     * onDestroy.
     */
    private TopMenuView topMenuView;

    /**
     * Passes an empty string, leaving the current WebFragment to decide which address to open in
     * another browser.
     */
    public void openBrowser() {
        ((WebFragment) getCurrentFragment()).onAwakeOtherBrowser("");

    }

    /**
     * 底部导航菜单
     */
    private void popupMenu(View view, final LayoutItem item) {
        // A new popup is built on every call and anchored 5 px below the tab's view. Picking an
        // entry dismisses it and routes that sub-item through menuItemClick.
        popuWindow = new ActionMenuPopuWindow(this, item.getBottomMenu(), bottomSize);
        popuWindow.onEventCallback(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                popuWindow.dismiss();
                menuItemClick(item.getBottomMenu().get(position));
            }
        });
        if (popuWindow != null) {
            popuWindow.showAsDropDown(view, 0, 5);
        }
    }

    /**
     * 获取当前加载的fragment
     */
    public Fragment getCurrentFragment() {
        // Uses the current tab tag, "tab0", "tab1" and so on, to find the fragment the tab host
        // attached; it returns null before that tab's fragment exists. Callers cast the result to
        // WebFragment.
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    /**
     * Convenience cast of getCurrentFragment.
     */
    public WebFragment getWebFragment() {
        return ((WebFragment) getCurrentFragment());
    }

    /**
     * With keyListen on, the menu key tells the page through onTask(); the key event then goes on
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if(mAppConfig.keyListen) {
                    getWebFragment().postJS("javascript:onTask();");
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides between going back in the browser, the two-press exit, and leaving at once.
     */
    @Override
    public void onBackPressed() {
        L.e("onbackpresed -----");
        //执行js代码，通知返回键事件
        if(mAppConfig.keyListen) {
            // With keyListen on, the page always hears onBack() first, and the native handling
            // below still runs afterwards.
            getWebFragment().postJS("javascript:onBack();");
        }

        //是否退出应用
        if (mAppConfig.isExitDialog) {
            // Exit mode "0" uses browser history while online and falls back to the two-press exit
            // offline or at the first page; any other mode always goes through doubleClick.
            if (mAppConfig.exit_mode.equals("0")) {
                // A result of 0 from isNetworkAvailable is treated as offline, in which case
                // history is not used on this path.
                if (Utils.isNetworkAvailable(this) == 0) {
                    doubleClick();
                } else {
                    // Either browser is sent back depending on which one this app uses, matching
                    // the choice made in postJsCallback.
                    if (((WebFragment) getCurrentFragment()).canGoback()) {
                        if (!Utils.isLocalWebview(this)) {
                            ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                        } else {//LocalBrowser.onKeyDown在MainActivity中把返回键交给这里
                            getWebFragment().getLocalBrowser().goBack();
                        }
                    } else {
                        doubleClick();
                    }

                }
            } else {
                doubleClick();
            }
        } else {
            // Without the exit dialog, a back press that cannot go back in history, or happens
            // offline, closes the app with no confirmation.
            if (Utils.isNetworkAvailable(this) != 0 && ((WebFragment) getCurrentFragment()).canGoback()) {
                if (!Utils.isLocalWebview(this)) {
                    ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                } else {//LocalBrowser.onKeyDown在MainActivity中把返回键交给这里
                    getWebFragment().getLocalBrowser().goBack();
                }
            } else {
                exitApp();
            }
        }

    }

    /**
     * 双击返回
     */
    private void doubleClick() {
        // Presses more than 2000 ms apart count as a first press. A first press goes back in
        // history if it can, otherwise it may show a hint. A second press within the window quits.
        // Example: firstClick 0, press at 10000 ms is a first press; the next at 11500 ms is only
        // 1500 ms later, so quit() runs.
        if (System.currentTimeMillis() - firstClick > 2000) {
            firstClick = System.currentTimeMillis();
            if (((WebFragment) getCurrentFragment()).canGoback()) {
                if (Utils.isLocalWebview(this)) {
                    ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                } else {
                    ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                }
            } else {
                // The hint toast only appears for exitType "1"; for "0" the user learns of the
                // exit from quit's dialog.
                if ("1".equals(mAppConfig.exitType)) {
                    Toast.makeText(MainActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            quit();
        }
    }

    /**
     * exitType "0" asks for confirmation in a dialog; any other value exits at once.
     */
    public void quit() {
        if ("0".equals(mAppConfig.exitType)) {
            // The dialog is built only once and reused; its confirm button calls exitApp.
            if (customDialog == null) {
                customDialog = new CustomDialog(mcontext, "确定退出吗？", "取消", "确定",
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitApp();
                            }
                        });
            }
            customDialog.show();
        } else {
            exitApp();
        }
    }

    /**
     * 关闭应用
     */
    private void exitApp() {

        // The saved js_orientation is removed first so the next launch does not reuse it. Then
        // every tracked activity is finished and System.exit ends the process.
        SPUtils.remove(this, "js_orientation");
        ScreenManager.getScreenManager().finishAllActivity();
        System.exit(0);
    }

    @Override
    public void error(String msg, Object tag) {

    }

    /**
     * 处理二维码
     */
    private void codeResult(String content) {
        // A result starting with "http" is loaded in the current browser; anything else is shown
        // as plain text in a dialog.
        if (content.startsWith("http")) {
            if (Utils.isLocalWebview(this)) {
                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(content);
            } else {
                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(content);
            }

        } else {
            // A new dialog replaces the field on each call.
            qrDialog = new CustomDialog(this, content, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.hide();
                }
            });
            qrDialog.show();
        }
    }

    /**
     * 转义放入js单引号字符串中的文本
     */
    private static String escapeJs(String text) {
        // Makes text fit inside a single-quoted JavaScript string; null is returned as null.
        if (text == null) {
            return null;
        }
        // Backslashes are replaced first. If quotes were escaped first, their added backslash
        // would be doubled again. With this order a'b\c becomes a\'b\\c, while the other order
        // would give a\\'b\\c and end the string early.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Several independent checks run in turn on the same result. First the share result with
     * request code 10104 and the contact pick, then the permission settings codes, which return
     * early. Then the QR scan result, or else forwarding to the fragment, Tencent and
     * WeiboComponent.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //qq分享授权结果回调
        if (requestCode == 10104) {
            // The share outcome is parsed from the listener's result: a "ret" of 0 counts as
            // success and posts "shareSuccess". Errors and cancels post "shareLose", each with a
            // toast.
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        JSONObject object = new JSONObject(o.toString());
                        if (object.getInt("ret") == 0) {
                            Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("shareSuccess");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                }

                @Override
                public void onCancel() {
                    Toast.makeText(MainActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareLose");
                }
            });
        }
        //获取联系人结果处理
        if (requestCode == Constants.CONTACT_CALLBACK) {
            //获取通讯录联系人详细
            if (data == null) {
                // A null intent, as when the picker is backed out of, ends processing here, so the
                // later branches are skipped for this result.
                return;
            }
            // The picked contact is read through ContactUtil, serialised to JSON and passed to the
            // page's singleContactCallBack function.
            contactUtil = new ContactUtil(this);
            ContactModel model = contactUtil.getSingleContacts(data);
            String info = gson.toJson(model);
            String javascript = JavaScriptUtils.geneciCallbackFunction(Constants.singleContactCallBack, info);
            if (Utils.isLocalWebview(this)) {
                JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getLocalBrowser(), javascript);
            } else {
                JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getX5Browser(), javascript);
            }
        }
        //关于权限返回处理
        if (onActivityResutlForPermission(requestCode)) return;
        //处理二维码回调
        if (requestCode == Constants.QRCODE_REQUEST_CODE && data != null) {
            //获取callback回调方法
            final String jsCallback = data.getStringExtra("callback");
            //获取扫描二维码返回数据
            final String content = data.getStringExtra("data");
            // The scan result is handled inside a Runnable posted to the browser's queue, which
            // runs it on the main thread after the current message; both branches are the same
            // except for the browser used.
            if (Utils.isLocalWebview(this)) {
                ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {

                    @Override
                    public void run() {
                        // A QRCODE_TYPE of 1 always goes to codeResult. Otherwise
                        // controlQRCodeResult "0" sends the text to the page's callback and any
                        // other value uses codeResult too.
                        if (Constants.QRCODE_TYPE == 1) {
                            codeResult(content);
                        } else {
                            if (Constants.controlQRCodeResult.equals("0")) {
                                // With jsCallback "onScan" and content it's, this loads
                                // javascript:onScan('it\'s').
                                String url = "javascript:" + jsCallback + "('" + escapeJs(content) + "')";
                                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(url);
                            } else {
                                codeResult(content);
                            }
                            // Reset to 1 after a typed scan, so the next scan uses codeResult
                            // unless the page sets the type again.
                            Constants.QRCODE_TYPE = 1;
                        }
                    }
                });

            } else {
                ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.QRCODE_TYPE == 1) {
                            codeResult(content);
                        } else {
                            if (Constants.controlQRCodeResult.equals("0")) {
                                String url = "javascript:" + jsCallback + "('" + escapeJs(content) + "')";
                                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(url);
                            } else {
                                codeResult(content);
                            }
                            Constants.QRCODE_TYPE = 1;
                        }
                    }
                });
            }
        } else {
            // All remaining request codes go to the current fragment's own onActivityResult, then
            // to Tencent's and WeiboComponent's result handlers, which act only on codes they
            // recognise.
            currentFragment = (WebFragment) getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
            WeiboComponent.setLoginResult(requestCode, resultCode, data);
            // Returning from the video request clears any pending page data.
            if (requestCode == Constants.video_request_code) {
                Constants.js_data = null;
            }
        }
    }

    /**
     * 权限回调
     */
    public boolean onActivityResutlForPermission(int requestCode) {
        // Handles request codes for screens that return without grant results. Each case re-checks
        // the permission with ContextCompat and, if it is now held, resumes the pending action.
        // True tells onActivityResult the result was consumed.
        switch (requestCode) {
            //扫码权限回调
            case Constants.permission_camera:
                // Camera access restarts the scanner with the page's qrCallback, posted to the
                // browser's queue like the other browser work.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });
                    }
                    return true;
                }
                break;
            case Constants.permission_storage:
                // Storage access resumes the update download prepared by UpDateControl.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    upDateControl.okDownload();
                    return true;
                }
                break;
            //保存截屏图片权限回调
            case Constants.permission_storage_share_setting:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Uses the screenshot data onEventMainThread left in Constants.js_data when
                    // permission was still missing.
                    ShareManage.shareCutImage(Constants.js_data, getWebFragment().getBrowser());
                }
                // Unlike the cases above, this one returns true even when permission is still
                // denied, so the result is never passed on.
                return true;
            case Constants.permission_phone_state:
                // Once phone-state access is held, the page's configured callback is called with
                // the value from Utils.getIMEI, through loadBaseUrl on the current browser.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    final String phoneStateCallback = mAppConfig.getCallbackPhoneState();
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "javascript:" + phoneStateCallback + "('" + Utils
                                        .getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadBaseUrl(javascript);
                            }
                        });
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "javascript:" + phoneStateCallback + "('" + Utils
                                        .getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getX5Browser().loadBaseUrl(javascript);
                            }
                        });
                    }

                    return true;
                }
                break;
            //保存图片权限回调
            case Constants.permission_storage_share_image_setting:
                // Uses the ShareItem onEventMainThread stored in Constants.object; like the
                // screenshot case, it returns true whether or not permission was granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    ShareManage.shareImage(this, (ShareItem) Constants.object);
                }
                return true;
        }
        return false;

    }

    @Override
    public void onPause() {
        super.onPause();
        L.e("momo", "MainActivity onPause()");
    }

    /**
     * Unregisters from EventBus before super.onDestroy so no message arrives mid-teardown, then
     * releases what initView and onCreate set up.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        // Open dialogs and popups are dismissed so their windows do not outlive the activity.
        if (upDateControl != null) {
            upDateControl.destory();
        }
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        if (topMenuView!=null){
            topMenuView.dismiss();
            topMenuView=null;
        }
        //取消注册微信观察者
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayBroadcast);
        // The system receiver is only registered when keyListen is on, hence the null check.
        if (innerReceiver != null) {
            unregisterReceiver(innerReceiver);
        }

        // The screenshot observer is only stopped when startScreenshort is set, and the field is
        // cleared afterwards.
        if (startScreenshort && contentObserver != null) {
            ScreenshortUtils.stop(getContentResolver(),contentObserver);
            contentObserver=null;
        }
    }

    /**
     * Under greenrobot EventBus's naming convention, a method named onEventMainThread receives
     * EventBusMessage posts on the main thread. Each action is matched by its action string.
     */
    @MainThread
    public void onEventMainThread(EventBusMessage msg) {


        if (!TextUtils.isEmpty(msg.action) && "shareCutImage".equals(msg.action)) {

            String cutImageData = (String) msg.getMapData().get("data");
            // If storage permission is already held, the screenshot is shared now. Otherwise the
            // data waits in Constants.js_data until a permission result for one of the two codes
            // passed here uses it.
            if (PermissionUtils.permissionStorageHandle(this, true, Constants.permission_storage_request_share, Constants.permission_storage_share_setting)) {
                ShareManage.shareCutImage(cutImageData, getWebFragment().getBrowser());
            } else {
                Constants.js_data = cutImageData;
            }

        } else if (!TextUtils.isEmpty(msg.action) && "shareImage".equals(msg.action)) {

            // Same pattern for shared images, with the ShareItem parked in Constants.object until
            // access is granted.
            if (PermissionUtils.permissionStorageHandle(this, true, Constants.permission_storage_request_share_image, Constants.permission_storage_share_image_setting)) {
                ShareManage.shareImage(this, (ShareItem) msg.getObject());
            } else {
                Constants.object = msg.getObject();
            }
        } else if (!TextUtils.isEmpty(msg.action) && "js_download".equals(msg.action)) {
            // Download progress or results reach the page only if it registered a js_callback;
            // msg.value is turned into a string and passed with the message object.
            if (!TextUtils.isEmpty(Constants.js_callback)) {
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), JavaScriptUtils.geneciCallbackFunction(Constants.js_callback, msg.value + "", (String) msg.getObject()));
            }
        } else if (!TextUtils.isEmpty(msg.action) && "vibrator".equals(msg.action)) {
            Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
            // The pattern waits 100 ms, vibrates 400 ms, waits 100 ms and vibrates 400 ms again;
            // -1 means it does not repeat.
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }

    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
            // The first bottom item's URL is passed to the update check, so at least one bottom
            // item must be configured.
            upDateControl.checkUpDate(mAppConfig.layoutConfig.getBottomConfig().getItems().get(0).getUrl());
    }


    /**
     * 打开左侧侧边栏
     */
    public void openLeftMenu() {
        //侧滑栏
        if (mAppConfig.isLeftMenu) {
            // Does nothing when the left menu is off. Opening is posted to the drawer's queue so
            // it runs after the current touch or layout pass.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    /**
     * 关闭左侧侧边栏
     */
    public void closeLeftMenu() {
        // The open-state check runs now, but closing is posted, so the drawer closes after the
        // current event completes.
        if (mAppConfig.isLeftMenu && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawers();
                }
            });
        }
    }


    /**
     * 底部导航栏控制
     */
    public  void controlBottomTabLayout(final boolean jsCallback, final String flag, boolean isChange){
        // Shows, hides or toggles the bottom bar. flag "0" hides it, any other non-empty flag
        // shows it, and an empty flag toggles by visibility. jsCallback picks between an animation
        // and an instant change.
        if (tabHostHeight==0){
            tabHostHeight= Utils.dip2px(this,58);
        }
        // When touchHide is true the request is ignored, including the jsTabCallGone update.
        if (!touchHide){
            if (isChange){
                jsTabCallGone=jsCallback;
            }
        // Posted so heights and visibility are read after any pending layout.
        tabhostParent.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(flag)){
                    // Hiding only animates when the bar currently has height, so repeated hide
                    // requests do nothing.
                    if (flag.equals("0")){
                        if (tabhostParent.getHeight()>0){
                            AnimatorUtils.viewHide(tabhostParent,((WebFragment)getCurrentFragment()).getRootView(),tabHostHeight);
                        }
                    }else {
                        // Without jsCallback the bar snaps back to tabHostHeight at once; with it,
                        // the show animation only runs if the bar is collapsed to zero height.
                        if (!jsCallback){
                            tabhostParent.getLayoutParams().height=tabHostHeight;
                            tabhostParent.requestLayout();
                            tabhostParent.setVisibility(View.VISIBLE);
                        }else {
                            if (tabhostParent.getHeight()<=0){
                                AnimatorUtils.viewShow( tabhostParent,tabHostHeight);
                            }
                        }
                    }
                }else{
                    // Toggle mode treats a GONE bar as hidden and shows it; any other visibility
                    // is hidden with the animation.
                    if (tabhostParent.getVisibility()==View.GONE){
                        if (!jsCallback){
                            tabhostParent.getLayoutParams().height=tabHostHeight;
                            tabhostParent.requestLayout();
                            tabhostParent.setVisibility(View.VISIBLE);
                        }else {
                            AnimatorUtils.viewShow( tabhostParent,tabHostHeight);
                        }

                    }else {
                        AnimatorUtils.viewHide(tabhostParent,((WebFragment)getCurrentFragment()).getRootView(),tabHostHeight);
                    }
                }
            }
        });
        }

    }

    /**
     * The color string must be one Color.parseColor accepts, such as "#RRGGBB"; otherwise it
     * throws IllegalArgumentException.
     */
    @Override
    public void onSetStateBarColor(String color) {
        barHeight.setBackgroundColor(Color.parseColor(color));

    }

    @Override
    public void onTabBarColor(String color) {

    }

    @Override
    public void onHideState(String state) {

    }

    @Override
    public void onJsTitleName(String name,String color) {

    }

    //监听底部导航切换事件
    @Override
    public void onTabChanged(String tabId) {
        // The tab id is the "tab"-plus-index tag from loadProperties, so "tab2" maps to config
        // item 2. Only items with a URL are reported to the fragment, with false for a normal
        // switch.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment!=null&&currentFragment instanceof OnTabReselectListener){
            String id = tabId.replace("tab", "");

            if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(Integer.parseInt(id)).getUrl())){
                OnTabReselectListener listener= (OnTabReselectListener) currentFragment;
                listener.onTabReselect(mAppConfig.layoutConfig.getBottomConfig().getItems().get(Integer.parseInt(id)),false);
            }
        }
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        //重设对话框尺寸
        if (customDialog!=null&&customDialog.isShowing()){
            // An open exit dialog is resized to match the new orientation.
            customDialog.resetSize();
        }
        // Landscape hides the status bar with FLAG_FULLSCREEN and sets the placeholder to one
        // status bar height; portrait clears the flag and restores a taller placeholder.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            //隐藏状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                layoutParams.height = SystemBarHelper.getStatusBarHeight(MainActivity.this);
                barHeight.setLayoutParams(layoutParams);
            }
            // At or below KitKat, landscape records that the placeholder has been reduced, so the
            // portrait branch knows to add height back once.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isBarHeightVisiable = false;
                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                layoutParams.height = SystemBarHelper.getStatusBarHeight(MainActivity.this);
                barHeight.setLayoutParams(layoutParams);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            //显示状态栏
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Above KitKat, portrait sets the placeholder to twice the status bar height; with a
            // 24 px status bar that is 48 px, against 24 px in landscape.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                layoutParams.height = SystemBarHelper.getStatusBarHeight(MainActivity.this) * 2;
                barHeight.setLayoutParams(layoutParams);
            }

            // The flag stops the height being added again on a second portrait change; it adds one
            // status bar height to whatever height is current.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !isBarHeightVisiable) {
                isBarHeightVisiable = true;
                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                layoutParams.height += SystemBarHelper.getStatusBarHeight(MainActivity.this);
                barHeight.setLayoutParams(layoutParams);
            }

        }
        // super runs after the placeholder changes.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any new intent delivered to this activity is passed to WeiboComponent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeiboComponent.handleWeiboResponse(this, intent);
    }

    /**
     * False only between a landscape change and the next portrait change on KitKat and older.
     */
    public boolean isBarHeightVisiable = true;//取消全屏时，顶部占位是否显示


    /**
     * Every result goes first to MyPermissionUtils, which reports to onGranted or onDenied through
     * this listener. The switch then handles request codes that finish directly, reading only the
     * first grant result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        new MyPermissionUtils().requestPermissionsResult(requestCode, permissions, grantResults, this);
        switch (requestCode) {
            //扫码回调
            case Constants.permission_camera_request:
                // A granted camera starts the scanner with the page's qrCallback, the same action
                // as the camera case in onActivityResutlForPermission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.qrcoderWithCallback(MainActivity.this, mAppConfig.qrCallback);
                            }
                        });
                    }
                }
                break;
            //版本更新
            case Constants.permission_storage_request:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    upDateControl.okDownload();
                }
                break;
            //js获取手机信息相关信息
            case Constants.permission_phone_state_request:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String phoneStateCallback = mAppConfig.getCallbackPhoneState();
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "javascript:" + phoneStateCallback + "('" + Utils
                                        .getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadBaseUrl(javascript);
                            }
                        });
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "javascript:" + phoneStateCallback + "('" + Utils
                                        .getIMEI(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getX5Browser().loadBaseUrl(javascript);
                            }
                        });
                    }

                }
                break;
            //js引擎定位权限
            case Constants.permission_location_html_request:
                // Location access is passed on to the current browser's chrome client, which
                // answers the page's pending geolocation request.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utils.isLocalWebview(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().getLocalBrowserChromeClient().setGeoPermissionsCallback();
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().getX5BrowserChromeClient().setGeoPermissionsCallback();
                    }
                }
                break;
            //js保存截屏图片权限性问题
            case Constants.permission_storage_request_share:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Shares the screenshot data stored in Constants.js_data by onEventMainThread.
                    ShareManage.shareCutImage(Constants.js_data, getWebFragment().getBrowser());
                }
                break;
            //js保存图片权限性问题
            case Constants.permission_storage_request_share_image:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShareManage.shareImage(this, (ShareItem) Constants.object);
                }
                break;
        }

    }

    /**
     * 微信支付结果
     */
    private void onPayCallback(final String msg) {
        // Drops the result when no callback name is stored. The name is read and cleared inside
        // the posted Runnable, so one result answers one registered callback.
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            if (Utils.isLocalWebview(this)) {
                ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + msg + "')";
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().postJs(url);
                        // With jsCallbackMethod "payDone" and msg "0", the page runs
                        // javascript:payDone('0').
                        jsCallbackMethod = null;
                    }
                });

            } else {
                ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + jsCallbackMethod + "('" + msg + "')";
                        ((WebFragment) getCurrentFragment()).getX5Browser().postJs(url);
                        jsCallbackMethod = null;
                    }
                });
            }
        }
    }

    /**
     * Receives PAY_ACTION through the LocalBroadcastManager registration in initView and passes
     * its "code" extra to onPayCallback.
     */
    class PayPushBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                // Concatenating with "" turns a missing code into the string "null" rather than
                // passing null on.
                String code = intent.getStringExtra("code");
                if (Utils.isLocalWebview(context)) {
                    onPayCallback(code+"");
                } else {
                    onPayCallback(code+"");
                }
            }
        }
    }

    /**
     * Created with the activity so the same instance can be registered in initView and
     * unregistered in onDestroy.
     */
    private PayPushBroadcast wxPayBroadcast = new PayPushBroadcast();
    /**
     * Action string a local pay broadcast must carry to reach PayPushBroadcast.
     */
    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";

    /**
     * Registered only when keyListen is on; maps system dialog close reasons to page events.
     */
    class InnerRecevier extends BroadcastReceiver {
        /**
         * Extra key and reason values that the system puts on ACTION_CLOSE_SYSTEM_DIALOGS; they
         * are compared literally against the received reason.
         */
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // A missing reason, or any reason other than the Home key or recent apps, is
                // ignored.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //home
                        getWebFragment().postJS("javascript:onHome();");
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        //task
                        getWebFragment().postJS("javascript:onTask();");
                    }
                }
            }
        }
    }

}
