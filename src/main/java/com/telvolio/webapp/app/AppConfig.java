/*
 * Process-wide configuration singleton. On first use, getInstance parses assets/app_config.json
 * with Gson and then runs init, which turns color strings, alpha strings and image names into
 * usable values and copies the resource replacements into Constants.replaceMap. Fields missing
 * from the JSON keep the initial values written here, because Gson builds the object through the
 * no-argument constructor. The same object also carries values set at runtime, so every caller
 * shares one mutable instance.
 */
package com.telvolio.webapp.app;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.Gson;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用配置：开关与界面设置读自 assets/app_config.json，运行时的值也存放在这里
 */
public class AppConfig {

    public static final String CONFIG_FILE = "app_config.json";
    /**
     * Assigned only inside getInstance, and only while it is still null.
     */
    private static AppConfig instance;

    // 浏览器
    public String webViewType = Constants.LOCAL_WEBVIEW;
    public String userAgentType = "0";
    public String CustomUA = "";
    public boolean isLoading;
    public String progressType = Constants.WEB_PROGRESS_TOP;
    public boolean isTimeout;
    public String loadingTime_70;
    public String loadingTime_100;
    public boolean isRefresh;
    public boolean jsControlRefresh;
    public boolean isIntentExternal;
    public boolean isPay;
    public boolean isReadResource;
    public boolean interceptVideo;
    public boolean keyListen;

    // 状态栏与顶部栏
    public String stateColorStr = "#000000";
    /**
     * Derived in init from stateColorStr.
     */
    public int stateColor;
    public int stateTextColor;
    public boolean isNav;
    public boolean isShowNavTitle;
    public String titleTextSize = "18";
    public String navColorStr = "#ffffff";
    /**
     * Derived in init from navColorStr, as navTextColor is from navTextColorStr.
     */
    public int mNavColor;
    public String navTextColorStr = "#000000";
    public int navTextColor;
    public String navBarAlphaStr = "1";
    /**
     * Filled in init from navBarAlphaStr by Utils.initColorAlpha; the Str field is the configured
     * input and this is the derived value.
     */
    public String navBarAlpha;
    public String navBarLineColor;
    public String controlHidenNavBar = "1";
    public String leftBtn;
    public String rightBtn;
    public String navBarLeftBtnFunction;
    public String navBarRightBtnFunction;
    /**
     * Image names read from the JSON; init resolves each one through ResourcesUtil and stores the
     * result in navLRIcons under the same key.
     */
    public Map<String, String> navLRIconNames = new HashMap<>();
    public Map<String, Integer> navLRIcons = new HashMap<>();
    public String jsButtonMethod;
    public boolean slideHideNavWithNavBar;
    public boolean slideHideNavWithTabBar;

    // 底部导航
    public boolean isBottomMenu;
    public String tabBarAlphaStr = "1";
    /**
     * Filled in init from tabBarAlphaStr, in the same way as navBarAlpha.
     */
    public String tabBarAlpha;
    public String tabLineColor;
    public String controlHidenTabBar = "1";
    public boolean isCopyrightBtn;
    public String copyrightTitle;
    public String copyrightUrl;

    // 侧边栏
    public boolean isLeftMenu;
    public String leftMenuType = "1";
    public String leftMenuBgImageName;
    /**
     * Resource id resolved in init from leftMenuBgImageName.
     */
    public int leftMenuBgImage;
    public boolean isLeftMenuTopImage;
    public boolean isLeftMenuTopImageCircle;
    public String isSwipe = "0";

    // 退出
    public boolean isExitDialog;
    public String exit_mode = "0";
    public String exitType = "1";

    // 长按
    public boolean isLongClick;
    public boolean longClickSaveImage;
    public boolean longClickCopyImageUrl;
    public boolean longClickCopyUrl;
    public boolean isBrowser;
    public String appoint_browser = "";
    public boolean isQRCode;

    // 分享、登录、推送
    public boolean isShare;
    public boolean isShareByPlatform;
    public boolean isPush;
    public String pushType = "1";
    public boolean isPushSound;
    public boolean isPushTag;

    // 页面调用原生的开关
    public boolean isLocation;
    public boolean jsCallNativeNav;
    public boolean isImei;
    public boolean isReadPhone;
    public boolean is_ssid;
    public boolean isNetMethod;
    public boolean isReadContacts;
    public boolean isBrightness;
    public boolean isFinger;
    public boolean jsAudioSwitch;
    public boolean isJsScreen;
    public boolean isJsScreenshot;
    public boolean isJsNavigator;
    public boolean isJsBottomTab;
    public boolean isjsLeftMenu;
    public boolean isCheckAppInstall;
    public boolean jsDownloadFile;

    // 服务地址
    public String updateUrl;
    public String wxApiUrl = "https://api.weixin.qq.com/sns/";
    public String weiboApiUrl = "https://api.weibo.com/2/users/show.json";

    // 页面资源替换：地址路径 -> assets 中的文件
    public Map<String, String> replaceResources = new HashMap<>();

    /**
     * Filled directly by Gson from the JSON; init does not touch it.
     */
    public LayoutConfig layoutConfig;

    // 运行时的值
    public String description;
    public String charset;
    public String callbackPhoneState;
    public List<String> listimg = new ArrayList<>();
    public ArrayList<String> photoPaths = new ArrayList<>();
    public String qrCallback;

    /**
     * Private, so instances come only from Gson inside getInstance.
     */
    private AppConfig() {
    }

    /**
     * synchronized, so two callers arriving together cannot both parse the file. The application
     * context is used, so the singleton holds no activity.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            try (Reader reader = new InputStreamReader(app.getAssets().open(CONFIG_FILE), "UTF-8")) {
                instance = new Gson().fromJson(reader, AppConfig.class);
            } catch (IOException e) {
                // A missing or unreadable asset becomes an unchecked IllegalStateException, so
                // startup stops instead of running on defaults.
                throw new IllegalStateException("missing " + CONFIG_FILE, e);
            }
            // init runs before the first caller receives the object; later calls skip both parsing
            // and init.
            instance.init(app);
        }
        return instance;
    }

    /**
     * 由配置中的字符串得出颜色、透明度与图片资源
     */
    private void init(Context context) {
        // parseColor accepts forms such as "#RRGGBB". For example, the default "#000000" gives
        // opaque black, 0xFF000000; an unparseable string throws IllegalArgumentException out of
        // getInstance.
        stateColor = Color.parseColor(stateColorStr);
        mNavColor = Color.parseColor(navColorStr);
        navTextColor = Color.parseColor(navTextColorStr);
        navBarAlpha = Utils.initColorAlpha(navBarAlphaStr);
        tabBarAlpha = Utils.initColorAlpha(tabBarAlphaStr);
        leftMenuBgImage = ResourcesUtil.getMipmapId(context, leftMenuBgImageName);
        for (Map.Entry<String, String> icon : navLRIconNames.entrySet()) {
            navLRIcons.put(icon.getKey(), ResourcesUtil.getMipmapId(context, icon.getValue()));
        }
        // putAll adds or overwrites keys but keeps any other entries already in
        // Constants.replaceMap.
        Constants.replaceMap.putAll(replaceResources);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCallbackPhoneState() {
        return callbackPhoneState;
    }

    public void setCallbackPhoneState(String callbackPhoneState) {
        this.callbackPhoneState = callbackPhoneState;
    }

    public List<String> getListimg() {
        return listimg;
    }
}
