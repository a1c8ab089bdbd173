/*
 * Holds app-wide constants and mutable static state: WebView type codes, intent and preference
 * keys, permission request and settings codes, and static fields that carry JavaScript callback
 * names and data between screens. The mutable fields are plain statics without synchronization, so
 * writers must fill them before readers such as X5BrowserClient consult them.
 */
package com.telvolio.webapp.commons;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量类
 */
public class Constants {

    /**
     * String codes for the two WebView kinds; compare them as strings, not integers.
     */
    public static final String LOCAL_WEBVIEW = "0";
    public static final String X5_WEBVIEW = "1";

    public static final String ADV_NAME_KEY = "advName";
    public static final String ADV_TIME_KEY = "advTime";
    public static final String ADV_OBJECT = "advObject";
    public static final String X5_INIT = "x5";
    public static final int QRCODE_REQUEST_CODE = 1000;
    /**
     * Null until assigned at runtime.
     */
    public static String CACHE_PATH;
    public static Object object;
    public static String js_data;
    public static String js_callback;
    public static int REQUECT_CODE_SDCARD = -1;

    //H5设置页面是否显示加载圈
    public static final String WEB_PROGRESS_TOP = "0";
    /**
     * String codes for how the H5 page shows loading progress.
     */
    public static final String WEB_PROGRESS_DIALOG = "1";
    public static final String WEB_PROGRESS_ = "2";

    public static int QRCODE_TYPE = 1;
    public static String controlQRCodeResult = "1";

    public static final String EXIT_DIALOG = "0";
    public static final String EXIT_TOAST = "1";

    public static final String TITLE_PARAM = "titleText";

    public static final String URL_PARAM = "url";

    public static final String TAB_INDEX = "tab_index";


    public static final String AD = "ad";

    public static final String START_AD = "startad";

    public static final String SIDE_AD = "sidead";

    public static final String IS_FIRST_LOAD = "isFirstLoad";


    /************************************************/
    /*                  权限key                      */
    /************************************************/
    //获取通讯录权限
    public static final int PERMISSION_CONTACT = 10121;
    /**
     * Request codes for contacts, storage and phone state, kept distinct so result callbacks can
     * tell requests apart.
     */
    public static final int PERMISSION_CONTACT_ALL = 10122;
    public static final int SETTING_CONTACT = 10123;
    public static final int CONTACT_CALLBACK = 10124;//获取通讯录返回码
    //获取写存储权限
    public static final int WRITE_CONTACTS = 10125;
    public static final int WRITE_STORAGE = 10126;//存储权限
    //获取基本设备信息权限
    public static final int PERMISSION_READ_PHONE = 10131;

    /**
     * These callback names and data start empty and are filled at runtime.
     */
    public static String singleContactCallBack = "";
    public static String allContactCallBack= "";
    public static String addContactData= "";
    public static String addContactCallBack = "";

    public static int flagCode = -1;

    public static String IS_LONG_STATE = "";
    public static String AUDIO_SWITCH = "";

    /**
     * Maps a URL's lowercase text after the domain to an asset file path; X5BrowserClient skips
     * asset replacement while the map is empty.
     */
    public static Map<String, String> replaceMap = new HashMap<>();

    /**
     * Camera codes: a request, an H5 request and a return from settings, each distinct from the
     * other codes.
     */
    public static final int permission_camera_request = 110;
    public static final int permission_camera_request_normal = 111;//H5请求code
    public static final int permission_camera_setting_normal = 1101;//setting 跳转
    public static final String permission_camera_key = "permission_camera_key";
    public static final int permission_camera = 1100;

    //首页长按保存图片
    public static final int permission_storage_request = 120;
    /**
     * Storage codes are grouped by caller (long-press save, QR save, share, system call,
     * screenshot), each with a request code and a settings-return code.
     */
    public static final int permission_storage_request_web_long_click = 121;
    public static final int permission_storage_web_long_click_setting = 1210;
    public static final String permission_storage_key = "permission_storage_key";
    public static final int permission_storage = 1200;

    //扫二维码保存图片
    public static final int permission_storage_request_qrcode_long_click = 122;
    public static final int permission_storage_qrcode_long_click_setting = 1220;

    //分享
    public static final int permission_storage_request_share = 123;
    public static final int permission_storage_share_setting = 1230;
    public static final int permission_storage_request_share_image = 1231;
    public static final int permission_storage_share_image_setting = 12301;

    //系统调用
    public static final int permission_storage_request_normal = 124;
    public static final int permission_storage_setting_normal = 1240;

    //截屏的 操作
    public static final int permission_storage_request_screenshort = 125;
    public static final int permission_storage_screenshort_setting = 1225;

    //H5定位
    public static final int permission_location_request = 130;
    /**
     * Location codes for native and HTML requests, with a key and a result code.
     */
    public static final int permission_location_html_request = 131;
    public static final String permission_location_key = "permission_location_ley";
    public static final int permission_location = 1300;

    /**
     * Phone-state permission request code, key and result code.
     */
    public static final int permission_phone_state_request = 140;
    public static final String permission_phone_state_key = "permisson_phone_state";
    public static final int permission_phone_state = 1400;

    /**
     * 视频处理
     */
    public static final int video_request_code = 2000;

    public static String NetCallBackMethod = "";
}
