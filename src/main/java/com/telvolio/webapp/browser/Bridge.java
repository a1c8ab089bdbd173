/*
 * Exposes native Android features to scripts running in the hosted web page: every public method
 * marked @JavascriptInterface can be called from JavaScript, and such calls arrive on a background
 * thread, not the UI thread. Most methods first check a feature switch on the AppConfig singleton
 * and show a toast when it is off. They then either act directly, hand the request to the hosting
 * activity through WebViewJavaScripteCallback or the listener interfaces the activity is cast to,
 * post an EventBus message, or start a runtime-permission request. Results go back to the page as
 * a "javascript:" call to a callback name the page supplied, posted into the web view, which is a
 * LocalBrowser or an X5Browser depending on Utils.isLocalWebview. Several methods store callback
 * names and data in static Constants fields that outlive the call, so a later call overwrites what
 * an earlier one left there.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintIdentify;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.MyPermissionUtils;
import com.telvolio.webapp.utils.NetBroadcastReceiver;
import com.telvolio.webapp.utils.NetUtil;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.ThreadManager;
import com.telvolio.webapp.utils.Utils;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * javascript接口类
 */
public class Bridge {

    /**
     * The host activity cast to NetChangeListeners; it is handed to every receiver that
     * openNetListen registers.
     */
    private NetChangeListeners netChangeListeners;
    /**
     * The connectivity receiver that openNetListen currently has registered, or null when none is
     * registered. It is read and written only inside runnables posted to the main handler, so
     * registering and unregistering happen in order on one thread.
     */
    private NetBroadcastReceiver receiver;
    /**
     * The hosting activity. The constructor requires it to implement ChangeBottomMenuListener and
     * NetChangeListeners, and several methods also cast it to PermissionListener, so an activity
     * lacking any of these fails with ClassCastException.
     */
    public Activity context;
    /**
     * The web view container. Methods cast it to LocalBrowser or X5Browser according to
     * Utils.isLocalWebview, so its real type must agree with that check.
     */
    public ViewGroup webview;
    /**
     * Receives UI requests from the page. Some methods test it for null before use and others call
     * it directly.
     */
    private WebViewJavaScripteCallback jsCallback;
    private ChangeBottomMenuListener bottomMenuListener;
    /**
     * Parses the JSON strings the page passes in, such as share, login and bottom-menu data, and
     * serialises PhoneInfoModel for setJsPhoneInfo.
     */
    private Gson gson = new Gson();

    /**
     * 构造器
     */
    public Bridge(Activity context, ViewGroup webview, WebViewJavaScripteCallback jsCallback) {
        this.context = context;
        this.webview = webview;
        this.jsCallback = jsCallback;
        // Both casts run at construction, so a host activity that does not implement these
        // interfaces fails immediately rather than on the first page call.
        bottomMenuListener = (ChangeBottomMenuListener) context;
        netChangeListeners = (NetChangeListeners) context;
    }

    /**
     * 获取h5页面的描述性信息
     */
    @JavascriptInterface
    public void getDescription(String msg) {
        // Stores the page description on AppConfig. openVideo later falls back to this stored
        // value when the page gives no video title.
        AppConfig.getInstance(context).setDescription(msg);
    }

    /**
     * Normalises and stores the encoding the page reports. An empty value, or any value that still
     * contains "charset=", is stored as "utf-8"; anything else is stored as given. For example,
     * "gbk" is kept, while "text/html; charset=gbk" becomes "utf-8".
     */
    @JavascriptInterface
    public void getCharset(String msg) {
        String charset = "charset=";
        String encode;
        if (TextUtils.isEmpty(msg)) {
            encode = "utf-8";
        } else {
            if (msg.contains(charset)) {
                encode = "utf-8";
            } else {
                encode = msg;
            }
        }
        AppConfig.getInstance(context).setCharset(encode);
    }

    /**
     * Answers the page's injection handshake by calling the page function appFinishiLoad() with an
     * empty argument, through the same callback builder that the other methods use.
     */
    @JavascriptInterface
    public void injectOk() {
        JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction("appFinishiLoad()", ""));
    }

    /**
     * Shares text content described by a ShareItem JSON object. Sharing is allowed when either
     * isShare or isShareByPlatform is on. Content and title must be non-empty. Any parse or field
     * error ends in the format-error toast from the catch block.
     */
    @JavascriptInterface
    public void share(final String share) {
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
        } else {
            try {
                final ShareItem shareItem = gson.fromJson(share, ShareItem.class);
                if (shareItem.content.equals("") || shareItem.content == null) {
                    Utils.showToast(context, "分享内容不能为空！");
                } else {
                    if (shareItem.title.equals("") || shareItem.title == null) {
                        Utils.showToast(context, "分享标题不能为空！");
                    } else {
                        // The share UI is started on the main thread because interface methods run
                        // on a background thread.
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty platform is compared case-insensitively with each
                                // SHARE_MEDIA constant name, and the first match shares with mode
                                // 0 and the page's callbackMethod. If no constant matches, nothing
                                // is shared and no message is shown.
                                if (!TextUtils.isEmpty(shareItem.platform)) {
                                    for (SHARE_MEDIA e : SHARE_MEDIA.values()) {
                                        if (e.toString().equalsIgnoreCase(shareItem.platform)) {
                                            ShareManage.getInstance(context).shareByPlatform(e, shareItem.title, shareItem.content, shareItem.targetUrl, shareItem.imageurl, 0, shareItem.callbackMethod);
                                            break;
                                        }
                                    }
                                } else {
                                    // With no platform named, the whole ShareItem goes to
                                    // OverrideUrlUtils.share instead of a single-platform share.
                                    OverrideUrlUtils.share(context, shareItem, 0);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }
    }

    /**
     * Shares one image. After the imageurl check, the actual share is left to whichever EventBus
     * subscriber handles the "shareImage" action, and the parsed ShareItem travels as the message
     * object.
     */
    @JavascriptInterface
    public void shareImage(String image) {
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Utils.showToast(context, context.getResources().getString(R.string.share_tip));
        } else {
            try {
                ShareItem shareItem = gson.fromJson(image, ShareItem.class);
                if (shareItem.imageurl.equals("") || shareItem.imageurl == null) {
                    Utils.showToast(context, "分享图片不能为空！");
                } else {
                    EventBusMessage message = new EventBusMessage();
                    message.action = "shareImage";
                    message.setObject(shareItem);
                    EventBus.getDefault().post(message);
                }
            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }
    }

    /**
     * Forwards the raw string unparsed to the "shareCutImage" subscriber, under the key "data" of
     * the message map. It passes the same share switch check as the other share methods.
     */
    @JavascriptInterface
    public void shareCutImage(String image) {
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Utils.showToast(context, context.getResources().getString(R.string.share_tip));
        } else {
            EventBusMessage message = new EventBusMessage();
            Map<String, String> map = new HashMap<>();
            message.action = "shareCutImage";
            map.put("data", image);
            message.setMapData(map);
            EventBus.getDefault().post(message);
        }
    }

    /**
     * Shares several images with one description. Unlike the other share methods, it needs isShare
     * itself; isShareByPlatform alone is not enough. Empty input, or a URL count outside 1 to 10,
     * returns silently with no toast.
     */
    @JavascriptInterface
    public void shareMultiImage(String paths, final String description) {
        if (!AppConfig.getInstance(context).isShare) {
            Utils.showToast(context, "请先开启分享功能!");
            return;
        }

        if (TextUtils.isEmpty(paths) || TextUtils.isEmpty(description)) {
            return;
        }

        // Splits the comma-separated URL list. For example, "a.jpg,b.jpg" gives two URLs, while
        // "," alone gives an empty array, because split drops trailing empty strings, and the
        // count check then returns.
        final String[] imageURls = paths.split(",");
        if (imageURls.length < 1 || imageURls.length > 10) {
            return;
        }

        String dir = Constants.CACHE_PATH;

        // getDownPath is called per file and only logs the path. onDownPath receives the list of
        // downloaded files and drives the share.
        DownPicUtil.DownFinishListener listener = new DownPicUtil.DownFinishListener() {
            @Override
            public void getDownPath(String path) {

                L.e(path);
            }

            @Override
            public void onDownPath(final List<String> filesPath) {
                // The listener may be called off the UI thread, so the toast and the share are
                // posted to the web view's UI thread.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list means no image was downloaded, so nothing is shared.
                        if (filesPath.isEmpty()) {
                            Utils.showToast(context, "图片下载失败");
                        } else {
                            if (filesPath.size() < 1) {
                                Utils.showToast(context, "可支持分享图片必须大于1");
                            } else {
                                ShareManage.sharePicsToWXFriendCircle(context, description, filesPath);
                            }
                        }
                    }
                });

            }
        };

        DownPicUtil.loadPics(imageURls, dir, listener);
    }

    /**
     * Shares one remote image to a named platform. The platform, the image URL and the callback
     * name must all be non-empty, or the method returns silently.
     */
    @JavascriptInterface
    public void shareImageByPlatform(final String platform, final String imageUrl, final String callback) {
        if (!AppConfig.getInstance(context).isShare && !AppConfig.getInstance(context).isShareByPlatform) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(callback)) {
                return;
            }

            // The image is downloaded into Constants.CACHE_PATH under one fixed file name, so
            // every call of this method uses the same file name there. Only getDownPath is used;
            // the list callback is left empty.
            DownPicUtil.downPic(imageUrl, Constants.CACHE_PATH, "shareImae.png", new DownPicUtil.DownFinishListener() {
                @Override
                public void getDownPath(final String path) {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            //一定要在回调方法里获取路径进行判断
                            if (!TextUtils.isEmpty(path)) {
                                for (SHARE_MEDIA e : SHARE_MEDIA.values()) {
                                    if (e.toString().equalsIgnoreCase(platform)) {
                                        // Single-image share uses mode 1 with a blank title and
                                        // empty content, and passes the page callback on to
                                        // ShareManage.
                                        ShareManage.getInstance(context).shareByPlatform(e, " ", "", null, path, 1, callback);
                                        break;
                                    }
                                }
                            } else {
                                Utils.showToast(context, "图片地址有误，请重新尝试！");
                            }

                        }
                    });
                }

                @Override
                public void onDownPath(List<String> list) {

                }
            });
        }
    }

    /**
     * Starts a payment. The order and the type must be present, and the type must be exactly
     * "WEIXIN" or "ALIPAY", compared case-sensitively, so "weixin" is rejected. The payment is
     * handed to OverrideUrlUtils.pay on the calling thread.
     */
    @JavascriptInterface
    public void pay(String order, String type, String callback) {
        try {
            if (TextUtils.isEmpty(order)) {
                Utils.showToast(context, "订单数据不能为空!");
                return;
            }

            if (TextUtils.isEmpty(type)) {
                Utils.showToast(context, "请输入支付类型!");
                return;
            } else {
                if (!"WEIXIN".equals(type) && !"ALIPAY".equals(type)) {
                    Utils.showToast(context, "未识别的支付类型!");
                    return;
                }
            }

            // The checks on the built PayModel also cover the callback name, which was not
            // validated above; an empty callback shows its own toast.
            PayModel payModel = new PayModel(type, order, callback);

            if (payModel.getPaytype().equals("") || payModel.getPaytype() == null) {
                Utils.showToast(context, "支付类型不能为空！");
            } else if (payModel.getCallbackMethod().equals("") || payModel.getCallbackMethod() == null) {
                Utils.showToast(context, "支付完成之后回调方法不能为空！");
            } else {
                OverrideUrlUtils.pay(context, webview, payModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context, "支付数据格式错误！");
        }

    }

    /**
     * Starts a third-party login described by a LoginItem JSON object. The platform is required,
     * plus at least one of forwardurl and callbackMethod. For example,
     * {"platform":"x","callbackMethod":"cb"} passes, while {"platform":"x"} is rejected.
     */
    @JavascriptInterface
    public void login(final String item) {
        try {
            final LoginItem loginItem = gson.fromJson(item, LoginItem.class);
            if (TextUtils.isEmpty(loginItem.platform)) {
                Utils.showToast(context, "登录平台不能为空！");
            } else if (TextUtils.isEmpty(loginItem.forwardurl) && TextUtils.isEmpty(loginItem.callbackMethod)) {
                Utils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
            } else {
                // The login flow is run on the main thread because it may show UI.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        OverrideUrlUtils.login(context, webview, loginItem);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context, "登录数据格式错误！");
        }

    }

    /**
     * Starts a QR scan when isQRCode is on. Its setup goes into static fields that outlive this
     * call.
     */
    @JavascriptInterface
    public void qrcoder(String splitStr, String cb) {

        if (!AppConfig.getInstance(context).isQRCode) {
            Utils.showToast(context, "您没有开通扫一扫功能哦!");
        } else {

            // QRCODE_TYPE is set to 0 on every call. controlQRCodeResult is overwritten only when
            // splitStr is non-empty, so an empty splitStr leaves the value from an earlier call in
            // place.
            Constants.QRCODE_TYPE = 0;
            if (!TextUtils.isEmpty(splitStr)) {
                Constants.controlQRCodeResult = splitStr;
            }
            // The callback name is kept on AppConfig and also passed directly to the scanner
            // launch.
            AppConfig.getInstance(context).qrCallback = cb;

            OverrideUrlUtils.qrcoderWithCallback(context, cb);
        }

    }

    /**
     * Performs the same static QR setup as qrcoder, but with no feature-switch check and a null
     * callback name.
     */
    @JavascriptInterface
    public void qrcoderWithCallback(String splitStr) {
        Constants.QRCODE_TYPE = 0;
        if (!TextUtils.isEmpty(splitStr)) {
            Constants.controlQRCodeResult = splitStr;
        }
        OverrideUrlUtils.qrcoderWithCallback(context, null);
    }

    /**
     * Cache clearing is done entirely by OverrideUrlUtils, with the web view passed along.
     */
    @JavascriptInterface
    public void cleanCache() {
        OverrideUrlUtils.cleanCache(context, webview);
    }

    /**
     * Unlike most methods, this one returns its value synchronously, so the page receives the
     * inside_version_code string resource directly as the call's result.
     */
    @JavascriptInterface
    public String getBuild() {
        return context.getResources().getString(R.string.inside_version_code);
    }

    /**
     * Passes the orientation string to the activity uninterpreted. The request is dropped quietly
     * when the value is empty or no callback is set, and a toast is shown when isJsScreen is off.
     */
    @JavascriptInterface
    public void setScreenOrientation(String orientation) {
        if (AppConfig.getInstance(context).isJsScreen) {
            if (!TextUtils.isEmpty(orientation)) {
                if (jsCallback != null) {
                    jsCallback.onCreenOrientation(orientation);
                }
            }

        } else {
            Utils.showToast(context, "您没有开通此功能哦");
        }
    }

    /**
     * Hands the raw JSON to the activity unparsed when isBrowser is on.
     */
    @JavascriptInterface
    public void awakeOtherWebview(String json) {

        if (AppConfig.getInstance(context).isBrowser == false) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null) {
                jsCallback.onAwakeOtherBrowser(json);
            }
        }
    }

    /**
     * Needs both isNav and isJsNavigator. The flag and isLong strings reach the activity
     * unchanged.
     */
    @JavascriptInterface
    public void controllNavigateLayout(String flag, String isLong) {

        if (AppConfig.getInstance(context).isNav == false || AppConfig.getInstance(context).isJsNavigator == false) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null) {
                jsCallback.controlNavigatorLayout(flag, isLong);
            }

        }
    }

    /**
     * Needs both isBottomMenu and isJsBottomTab, and always passes true as the first argument to
     * the activity.
     */
    @JavascriptInterface
    public void controlBottomTabLayout(String flag, String isLong) {

        if (!AppConfig.getInstance(context).isBottomMenu || !AppConfig.getInstance(context).isJsBottomTab) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null) {
                jsCallback.controlBottomTabLayout(true, flag, isLong);
            }
        }
    }

    /**
     * Needs both isLeftMenu and isjsLeftMenu, and passes the state string through unchanged.
     */
    @JavascriptInterface
    public void controlLeftMenuLayout(String state) {

        if (!AppConfig.getInstance(context).isLeftMenu || !AppConfig.getInstance(context).isjsLeftMenu) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null) {
                jsCallback.controlLeftMenuLayout(state);
            }
        }

    }

    /**
     * Copies the web view's current URL. The URL is read inside a posted runnable, because WebView
     * methods must be called on the UI thread.
     */
    @JavascriptInterface
    public void copyUrlToClipboard() {
        if (Utils.isLocalWebview(context)) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(context, ((LocalBrowser) webview).getUrl());
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(context, ((X5Browser) webview).getUrl());
                }
            });
        }
        // The toast is shown as soon as the copy has been queued, before the posted runnable has
        // actually run.
        Utils.showToast(context, "复制成功!");
    }

    /**
     * Copies the given text straight away on the interface thread. No feature switch or empty-text
     * check is applied.
     */
    @JavascriptInterface
    public void copyText(final String text) {
        Utils.clipboardManager(context, text);
    }

    /**
     * Sends the device identifier to the page callback when isImei is on, going through the
     * READ_PHONE_STATE permission first when needed.
     */
    @JavascriptInterface
    public void getDeviceIdentifier(String configMethod) {
        if (!AppConfig.getInstance(context).isImei) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            // The callback name is saved on AppConfig before the permission check, so it is set
            // whichever branch follows.
            AppConfig.getInstance(context).setCallbackPhoneState(configMethod);
            String imei = null;
            // 检查电话权限
            int permissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
            // Without the permission, the code picks between asking the system again and sending
            // the user to the settings screen.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The saved flag "permisson_phone_state" marks that the permission has been
                // requested at least once. It is written only on the first request.
                String configure = (String) SPUtils.get(context, "permisson_phone_state", "");
                // First call: the flag is empty, so the permission is requested. Later calls
                // request again only while the system still offers a rationale. Once the rationale
                // is no longer shown after an earlier request, the dialog below is used instead.
                if (TextUtils.isEmpty(configure) || ActivityCompat.shouldShowRequestPermissionRationale(context,
                        Manifest.permission.READ_PHONE_STATE)) {
                    if (TextUtils.isEmpty(configure)) {
                        SPUtils.put(context, "permisson_phone_state", "1");
                    }

                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            Constants.permission_phone_state_request);
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("需要您开启电话权限!")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Opens this app's details page in system settings, keyed by
                                    // the package name, and waits for a result with the
                                    // permission_phone_state request code.
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS"); // 根据包名打开对应的设置界面
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    context.startActivityForResult(intent, Constants.permission_phone_state);
                                }
                            }).create().show();
                }
            } else {
                // With the permission already granted, the identifier is sent to the callback at
                // once; no permission round trip is needed.
                imei = Utils.getIMEI(context);
                String js = JavaScriptUtils.geneciCallbackFunction(configMethod, imei);
                JavaScriptUtils.postJsInWebView(context, webview, js);
            }

        }

    }

    /**
     * Registers push tags when both isPushTag and isPush are on. The call returns silently only
     * when both arguments are empty. A single missing argument is reported by the toasts below.
     */
    @JavascriptInterface
    public void registerPushTag(String str, String callbackMethod) {

        if (!AppConfig.getInstance(context).isPushTag || !AppConfig.getInstance(context).isPush) {
            Utils.showToast(context, "您没有开通此功能！");
        } else {
            if (TextUtils.isEmpty(str) && TextUtils.isEmpty(callbackMethod)) {
                return;
            } else {
                // The tags are comma-separated. For example, "a,b" gives the list [a, b]. An empty
                // string gives an empty list, which leads to the "至少添加一个Tag" toast.
                String[] stringArr = TextUtils.isEmpty(str) ? new String[0] : str.split(",");
                if (stringArr.length >= 0) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        for (String item : stringArr) {
                            list.add(item);
                        }
                        // The model is validated after it is built: it needs at least one tag and
                        // a callback name before OverrideUrlUtils.setTag runs.
                        TagPushModel tagPushModel = new TagPushModel(list, callbackMethod);

                        if (tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0) {
                            Utils.showToast(context, "至少添加一个Tag");
                        } else if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                            Utils.showToast(context, "请添加回调方法");
                        } else {
                            OverrideUrlUtils.setTag(context, webview, tagPushModel);
                        }
                    } catch (Exception e) {
                        Utils.showToast(context, "数据格式错误");
                    }

                }
            }
        }
    }

    /**
     * Starts or cancels location updates through EventBus. This happens only when isLocation is
     * on; otherwise the call is ignored without a toast.
     */
    @JavascriptInterface
    public void getLocation(int time, String configMethod) {

        if (AppConfig.getInstance(context).isLocation) {
            EventBusMessage message = null;

            // Zero or a positive time posts "get_location" carrying the time. A negative value
            // such as -1 posts "get_location_cancel" instead. In both cases configMethod travels
            // as the message object.
            if (time >= 0) {
                message = EventBusMessage.Factory.factory("get_location", time);
            } else if (time < 0) {
                message = EventBusMessage.Factory.factory("get_location_cancel");
            }
            if (message != null) {
                message.setObject(configMethod);
                EventBus.getDefault().post(message);
            }
        }
    }

    /**
     * Adds the URL to the image list held on AppConfig. Duplicates are kept, no feature switch is
     * checked, and nothing here ever clears the list.
     */
    @JavascriptInterface
    public void readImageUrl(String url) {

        AppConfig.getInstance(context).getListimg().add(url);
    }

    /**
     * Reports a tapped image to the activity. The image URL comes from the web view's hit-test
     * result for the last touch, not from the argument. The hit test runs on the main thread
     * because it is a WebView call.
     */
    @JavascriptInterface
    public void openImage(String url) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                WebView.HitTestResult hitTestResult = null;
                String tempUrl = null;
                if (Utils.isLocalWebview(context)) {
                    hitTestResult = ((LocalBrowser) webview).getHitTestResult();
                    int type = hitTestResult.getType();
                    switch (type) {
                        // Only an image hit yields a URL. Links and other hit types leave tempUrl
                        // null, and then the activity is not called.
                        case WebView.HitTestResult.IMAGE_TYPE:
                            tempUrl = ((LocalBrowser) webview).getHitTestResult().getExtra();
                            break;
                    }
                } else {
                    com.tencent.smtt.sdk.WebView.HitTestResult hitTestResultX5 = ((X5Browser) webview).getHitTestResult();
                    int type = hitTestResultX5.getType();
                    switch (type) {
                        case com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE:
                            tempUrl = ((X5Browser) webview).getHitTestResult().getExtra();
                            break;
                    }
                }

                if (!TextUtils.isEmpty(tempUrl)) {
                    jsCallback.onImageClick(tempUrl);
                }
            }
        });
    }

    /**
     * Forwards the left navigation button request to the activity when isNav is on. The operator,
     * image URL and isLong values pass through unchanged.
     */
    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String operator, String imageUrl, String isLong) {
        if (AppConfig.getInstance(context).isNav) {
            jsCallback.controlNavLeftMenu(operator, imageUrl, isLong);
        }
    }

    /**
     * Same as the left-button method, but for the right navigation button.
     */
    @JavascriptInterface
    public void ctrlNavRightBtnFun(String operator, String imageUrl, String isLong) {
        if (AppConfig.getInstance(context).isNav) {
            jsCallback.controlNavRightMenu(operator, imageUrl, isLong);
        }
    }

    /**
     * The fingerprint check itself is run by the activity, which receives the callback name.
     */
    @JavascriptInterface
    public void fingerprint(String configMethod) {
        if (AppConfig.getInstance(context).isFinger) {
            jsCallback.onFingerprint(configMethod);
        } else {
            Utils.showToast(context, "您没开启此功能");
        }
    }

    /**
     * Reports whether fingerprint hardware is usable. The callback gets "1" when
     * FingerprintIdentify reports the hardware enabled and "0" otherwise. A new
     * FingerprintIdentify is created on each call.
     */
    @JavascriptInterface
    public void checkFingerprint(String configMethod) {
        if (AppConfig.getInstance(context).isFinger) {
            FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(context);
            String js = "";
            if (mFingerprintIdentify.isHardwareEnable()) {
                js = JavaScriptUtils.geneciCallbackFunction(configMethod, "1");
            } else {
                js = JavaScriptUtils.geneciCallbackFunction(configMethod, "0");
            }
            JavaScriptUtils.postJsInWebView(context, webview, js);
        } else {
            Utils.showToast(context, "您没开启此功能");
        }
    }

    /**
     * Reports whether a package is installed. An empty package name produces no callback at all.
     */
    @JavascriptInterface
    public void checkAppInstalled(String callback, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            String data;
            boolean isInstall = Utils.isPkgInstalled(context, packageName);
            if (isInstall) {
                // The data is a literal with unquoted keys and values. For example, an installed
                // "com.example.app" produces {code:1,app:com.example.app}.
                data = "{code:1,app:" + packageName + "}";
            } else {
                data = "{code:0,app:" + packageName + "}";
            }
            String js = JavaScriptUtils.geneciCallbackFunction(callback, data);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }

    }

    /**
     * Launches another installed app and reports back. Nothing happens, and no callback runs, when
     * isCheckAppInstall is off, the package name is empty, the package is not installed, or the
     * package is this app's own.
     */
    @JavascriptInterface
    public void openApp(String packageName, String callback) {
        if (!AppConfig.getInstance(context).isCheckAppInstall || TextUtils.isEmpty(packageName) || !Utils.isPkgInstalled(context, packageName) || context.getPackageName().equals(packageName)) {

        } else {
            String code = "0";
            if (Utils.isPkgInstalled(context, packageName)) {
                Utils.awakeOtherApp(context, packageName);
                code = "1";
            }

            // The guard above already requires the package to be installed, so the callback
            // normally receives code 1, as in {code:1,app:com.example.app}.
            String data = "{code:" + code + ",app:" + packageName + "}";
            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
            JavaScriptUtils.postJsInWebView(context, webview, result);
        }
    }

    /**
     * Sends the current Wi-Fi name to the callback when is_ssid is on.
     */
    @JavascriptInterface
    public void getWifiSSID(String callback) {

        if (!AppConfig.getInstance(context).is_ssid) {
            Utils.showToast(context, "请开启获取wifi名称权限");
        } else {
            String name = Utils.getWifiName(context);
            // Removes one pair of surrounding double quotes, so a name stored as "Home" in quotes
            // becomes Home. The length check keeps a lone quote character, which both starts and
            // ends with a quote, from being cut with an invalid range.
            if (!TextUtils.isEmpty(name) && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            // JSONObject.quote wraps the name in double quotes and escapes it, so quotes or
            // backslashes in an SSID cannot break the generated JavaScript call.
            String js = "javascript:" + callback + "(" + JSONObject.quote(name) + ");";

            if (Utils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(js);
            } else {
                ((X5Browser) webview).postJs(js);
            }
        }
    }

    /**
     * Sets brightness when isBrightness is on and both arguments are non-empty. Flag "1" changes
     * the system-wide brightness through setSystemBrightness. Any other flag changes only this
     * window's brightness, on the main thread.
     */
    @JavascriptInterface
    public void setBrightness(final String value, final String flag) {

        if (!AppConfig.getInstance(context).isBrightness) {

        } else {
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(flag)) {
                if (flag.equals("1")) {
                    setSystemBrightness(value);
                } else {
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.setScreenBrightness(context, value);
                        }
                    });
                }
            }
        }
    }

    /**
     * Accepts only strings that start with "#" and are at most 7 characters long. For example,
     * "#fff" and "#ff0000" pass, while the 9-character "#80ff0000" is dropped. The characters
     * after "#" are not checked here.
     */
    @JavascriptInterface
    public void navbarColor(String color) {
        if (!TextUtils.isEmpty(color) && color.startsWith("#") && color.length() <= 7) {
            jsCallback.onSetStateBarColor(color);
        }
    }

    /**
     * Applies the same "#" and 7-character check as navbarColor, but the color goes to the tab bar
     * callback.
     */
    @JavascriptInterface
    public void tabbarColor(String color) {
        if (!TextUtils.isEmpty(color) && color.startsWith("#") && color.length() <= 7) {
            jsCallback.onTabBarColor(color);
        }
    }

    /**
     * When isLong is "1", the flag is also stored in the static Constants.IS_LONG_STATE, in
     * addition to being applied now through the activity.
     */
    @JavascriptInterface
    public void hideStateBar(String flag, String isLong) {
        if (isLong.equals("1")) {
            Constants.IS_LONG_STATE = flag;
        }
        jsCallback.onHideState(flag);
    }

    /**
     * Returns every clipboard item as a separate string argument to the callback. When there is no
     * clipboard service or no primary clip, the callback is never called.
     */
    @JavascriptInterface
    public void getClipboardText(String callback) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuilder buff = new StringBuilder();
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    // Each item is wrapped in single quotes. Backslashes are escaped first, so the
                    // backslashes added for quotes and line breaks are not doubled again.
                    buff.append("'");
                    // 转义剪贴板文本，使其作为 js 字符串传入
                    buff.append(item.coerceToText(context).toString()
                            .replace("\\", "\\\\")
                            .replace("'", "\\'")
                            .replace("\n", "\\n")
                            .replace("\r", "\\r"));
                    buff.append("'");
                    // A comma goes between items but not after the last one. For example, items
                    // a'b and c produce cb('a\'b','c').
                    if (i < clipData.getItemCount() - 1) {
                        buff.append(",");
                    }
                }
                String js = "javascript:" + callback + "(" + buff.toString() + ")";
                if (Utils.isLocalWebview(context)) {
                    (((LocalBrowser) webview)).postJs(js);
                } else {
                    ((X5Browser) webview).postJs(js);
                }
            }

        }
    }

    /**
     * Reports the total size of the app's internal cache directory to the callback as a quoted
     * string.
     */
    @JavascriptInterface
    public void getCacheSize(String callback) {
        File cacheDir = context.getCacheDir();
        long cacheSize = Utils.getDirectoryLength(cacheDir);
        // formatFileSize turns the byte count into a short, locale-dependent string such as "1.23
        // MB".
        String size = Formatter.formatFileSize(context, cacheSize);
        String js = "javascript:" + callback + "('" + size + "')";
        if (Utils.isLocalWebview(context)) {
            (((LocalBrowser) webview)).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }

    /**
     * Passes the value from Utils.getSysAudio to the callback as a single-quoted string, for
     * example cb('7').
     */
    @JavascriptInterface
    public void getVolume(String callback) {
        int volume = Utils.getSysAudio(context);
        String js = "javascript:" + callback + "('" + volume + "')";
        if (Utils.isLocalWebview(context)) {
            (((LocalBrowser) webview)).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }

    /**
     * Sets the system stream volume as a fraction of its maximum. Empty input, non-numeric input
     * and negative values are ignored.
     */
    @JavascriptInterface
    public void setVolume(String value) {
        if (!TextUtils.isEmpty(value)) {
            float volume;
            try {
                volume = Float.parseFloat(value);
                if (volume < 0) return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            AudioManager manager = (AudioManager) (context.getSystemService(context.AUDIO_SERVICE));
            int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            // The fraction is scaled and truncated. For example, with a maximum of 15, "0.5" gives
            // (int) 7.5 = 7. FLAG_SHOW_UI shows the system volume panel.
            int autoVolume = (int) ((float) maxVolume * volume);
            manager.setStreamVolume(AudioManager.STREAM_SYSTEM, autoVolume, AudioManager.FLAG_SHOW_UI);
        }
    }


    /**
     * Sends the music volume from Utils.getMusicVolume to the callback as text, through the shared
     * callback builder.
     */
    @JavascriptInterface
    public void getMusicVolume(String callback) {
        int musicVolume = Utils.getMusicVolume(context);
        String text = musicVolume + "";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, text);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     * Works like setVolume, but on the music stream. For example, with a maximum of 15, "1" gives
     * 15 and "0.1" gives (int) 1.5 = 1.
     */
    @JavascriptInterface
    public void setMusicVolume(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        float volume;
        try {
            volume = Float.parseFloat(value);
            if (volume < 0) return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        AudioManager manager = (AudioManager) (context.getSystemService(context.AUDIO_SERVICE));
        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int autoVolume = (int) ((float) maxVolume * volume);
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, autoVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Plays the default notification sound once. The application context is used, so the ringtone
     * is not tied to the activity.
     */
    @JavascriptInterface
    public void msgRing() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        if (rt != null) { // 没有可播放的提示音时为null
            rt.play();
        }

    }

    /**
     * Reports whether the map app behind the "BDMap" tag is installed, as {code:1,mapType:BDMap}
     * or {code:0,mapType:BDMap}. An empty callback name returns without any callback.
     */
    @JavascriptInterface
    public void checkBDMap(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        String open = "0";

        boolean isInstall = Utils.isPkgInstalled(context, "com.baidu.BaiduMap");
        if (isInstall) {
            open = "1";
        }
        String result = "{code:" + open + ",mapType:BDMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     * Opens the "BDMap" app by its URI scheme when isLocation is on.
     */
    @JavascriptInterface
    public void openBDMap(String callback) {
        if (!AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "请开启GPS功能!");
        } else {
            String open = "0";
            // The code becomes "1" only if startActivity returns normally. If it throws, for
            // example because no activity handles the scheme, the exception is caught and the
            // callback gets code "0".
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse("baidumap://map/"));
                context.startActivity(intent);
                open = "1";
            } catch (Exception e) {
                e.printStackTrace();
            }

            String result = "{code:" + open + ",mapType:BDMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }
    }

    /**
     * @param startlat       起点纬度
     * @param startlon       起点经度
     * @param endlat         终点纬度
     * @param endlon         终点经度
     * @param callbackMethod 回调方法
     */
    @JavascriptInterface
    public void navBDMap(String startlat, String startlon, String endlat, String endlon, String callbackMethod) {

        // Proceeds when either jsCallNativeNav or isLocation is on; it is refused only when both
        // are off. All four coordinates must be non-empty.
        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "您还没有开启此功能!");
        } else {

            if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon) || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
                return;
            }

            int open = 0;

            boolean isInstall = Utils.isPkgInstalled(context, "com.baidu.BaiduMap");
            if (isInstall) {
                // The coordinates are inserted exactly as given. For example, a start of
                // 39.9,116.4 and an end of 31.2,121.5 give origin=latlng:39.9,116.4 and
                // destination=latlng:31.2,121.5, with the coordinate type fixed to gcj02 and the
                // mode fixed to driving.
                String bd_url = "baidumap://map/direction?origin=latlng:" + startlat + "," + startlon +
                        "|name=出发地&destination=latlng:" +
                        endlat + "," + endlon + "|name=目的地&mode=driving&coord_type=gcj02";
                // No Intent is built here. The page itself is navigated to the scheme URL through
                // location.href, and code 1 is reported as soon as that script has been posted.
                String url = "javascript:location.href='" + bd_url + "'";
                if (Utils.isLocalWebview(context)) {
                    ((LocalBrowser) webview).postJs(url);
                } else {
                    ((X5Browser) webview).postJs(url);
                }
                open = 1;
            }
            String result = "{code:" + open + ",mapType:BDMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callbackMethod, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }
    }

    /**
     * Same check as checkBDMap, but for the package behind the "GDMap" tag, reporting
     * mapType:GDMap.
     */
    @JavascriptInterface
    public void checkGDMap(String callback) {

        if (TextUtils.isEmpty(callback)) {
            return;
        }

        String open = "0";

        boolean isInstall = Utils.isPkgInstalled(context, "com.autonavi.minimap");
        if (isInstall) {
            open = "1";
        }
        String result = "{code:" + open + ",mapType:GDMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     * When isLocation is on and the package is installed, opens that app pinned to its package.
     * Otherwise the callback gets code 0.
     */
    @JavascriptInterface
    public void openGDMap(String callbackMethod) {

        if (!AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "请开启GPS功能!");
        } else {
            int open = 0;
            boolean isInstall = Utils.isPkgInstalled(context, "com.autonavi.minimap");
            if (isInstall) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URI and all its parameters are constants; nothing from the page is inserted.
                intent.setData(Uri.parse("androidamap://showTraffic?sourceApplication=softname&poiid=BGVIS1&lat=36.2&lon=116.1&level=10&dev=0"));
                intent.setPackage("com.autonavi.minimap");
                context.startActivity(intent);
                open = 1;
            }
            String result = "{code:" + open + ",mapType:GDMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callbackMethod, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }
    }

    /**
     * Builds a route-plan URI from the page's coordinates, pinned to the "GDMap" package. The gate
     * and the empty-coordinate check are the same as in navBDMap.
     */
    @JavascriptInterface
    public void navGDMap(String startlat, String startlon, String endlat, String endlon, String callbackMethod) {

        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "您还没有开启此功能!");
        } else {
            if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon) || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
                return;
            }

            int open = 0;

            boolean isInstall = Utils.isPkgInstalled(context, "com.autonavi.minimap");
            if (isInstall) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setPackage("com.autonavi.minimap");
                // For example, a start of 39.9,116.4 gives slat=39.9&slon=116.4. The destination
                // fills dlat and dlon the same way.
                String url = "amapuri://route/plan/?sid=BGVIS1&slat=" + startlat + "&slon=" + startlon
                        + "&sname=起点&did=BGVIS2&dlat=" + endlat + "&dlon=" + endlon
                        + "&dname=终点&dev=0&t=0";
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                open = 1;
            }
            String result = "{code:" + open + ",mapType:GDMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callbackMethod, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);

        }
    }

    /**
     * Same installed-package check as the other map checks, reporting mapType:GGMap.
     */
    @JavascriptInterface
    public void checkGGMap(String callback) {

        if (TextUtils.isEmpty(callback)) {
            return;
        }

        String open = "0";

        boolean isInstall = Utils.isPkgInstalled(context, "com.google.android.apps.maps");
        if (isInstall) {
            open = "1";
        }
        String result = "{code:" + open + ",mapType:GGMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     * Opens the "GGMap" app with a VIEW intent that carries only the package and no data, so the
     * app starts on its default screen.
     */
    @JavascriptInterface
    public void openGGMap(String callbackMethod) {

        if (!AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "请开启GPS功能!");
        } else {
            int open = 0;
            boolean isInstall = Utils.isPkgInstalled(context, "com.google.android.apps.maps");
            if (isInstall) {
                // Code 1 is reported after startActivity returns. If the package is not installed,
                // the callback gets code 0.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setPackage("com.google.android.apps.maps");
                context.startActivity(i);
                open = 1;
            }
            String result = "{code:" + open + ",mapType:GGMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callbackMethod, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }
    }

    /**
     * Builds an http maps URL with saddr and daddr taken from the page and the mode fixed to
     * walking. The gate and the coordinate checks match the other navigation methods.
     */
    @JavascriptInterface
    public void navGGMap(String startlat, String startlon, String endlat, String endlon, String callbackMethod) {

        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "您还没有开启此功能!");
        } else {

            if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon) || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
                return;
            }

            int open = 0;

            boolean isInstall = Utils.isPkgInstalled(context, "com.google.android.apps.maps");
            if (isInstall) {
                // For example, a start of 39.9,116.4 and an end of 31.2,121.5 give
                // saddr=39.9,116.4&daddr=31.2,121.5.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=" + startlat + "," + startlon + "&daddr=" + endlat + "," + endlon + "&mode=walking&sensor=false");
                // Pinning the intent to the package makes the http URL open in that app rather
                // than in a browser.
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                navigation.setPackage("com.google.android.apps.maps");
                context.startActivity(navigation);
                open = 1;
            }
            String result = "{code:" + open + ",mapType:GGMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callbackMethod, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);

        }
    }

    /**
     * Same installed-package check as the other map checks, reporting mapType:TXMap.
     */
    @JavascriptInterface
    public void checkTXMap(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        String open = "0";

        boolean isInstall = Utils.isPkgInstalled(context, "com.tencent.map");
        if (isInstall) {
            open = "1";
        }
        String result = "{code:" + open + ",mapType:TXMap}";
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     * Opens the "TXMap" app through its URI scheme. Unlike the "GDMap" and "GGMap" openers, the
     * intent is not pinned to a package, and open is set to 1 before startActivity is called.
     */
    @JavascriptInterface
    public void openTXMap(String callback) {
        if (!AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "请开启GPS功能!");
        } else {
            int open = 0;
            boolean isInstall = Utils.isPkgInstalled(context, "com.tencent.map");
            if (isInstall) {
                open = 1;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("qqmap://map/"));
                context.startActivity(intent);
            }
            String result = "{code:" + open + ",mapType:TXMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }
    }

    /**
     * Builds a drive route-plan URI with fromcoord and tocoord taken from the page. The gate and
     * the coordinate checks match the other navigation methods.
     */
    @JavascriptInterface
    public void navTXMap(String startlat, String startlon, String endlat, String endlon, String callbackMethod) {

        if (!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).isLocation) {
            Utils.showToast(context, "您还没有开启此功能!");
        } else {
            if (TextUtils.isEmpty(startlat) || TextUtils.isEmpty(startlon) || TextUtils.isEmpty(endlat) || TextUtils.isEmpty(endlon)) {
                return;
            }

            int open = 0;

            boolean isInstall = Utils.isPkgInstalled(context, "com.tencent.map");
            if (isInstall) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // For example, a start of 39.9,116.4 gives fromcoord=39.9,116.4. The intent is not
                // pinned to a package.
                String url = "qqmap://map/routeplan?type=drive&from=起点&fromcoord=" + startlat + "," + startlon
                        + "&to=终点&tocoord=" + endlat + "," + endlon + "&policy=0&referer=myapp";
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                open = 1;
            }
            String result = "{code:" + open + ",mapType:TXMap}";
            String js = JavaScriptUtils.geneciCallbackFunction(callbackMethod, result);
            JavaScriptUtils.postJsInWebView(context, webview, js);

        }
    }

    /**
     * Dispatches on the exact, case-sensitive tags "GDMap", "GGMap", "TXMap" and "BDMap". Any
     * other name does nothing, with no toast and no callback. Only an empty name shows a toast.
     */
    @JavascriptInterface
    public void checkMap(String callback, String mapName) {
        if (TextUtils.isEmpty(mapName)) {
            Utils.showToast(context, "请输入地图类型");
        } else {
            switch (mapName) {
                case "GDMap":
                    checkGDMap(callback);
                    break;
                case "GGMap":
                    checkGGMap(callback);
                    break;
                case "TXMap":
                    checkTXMap(callback);
                    break;
                case "BDMap":
                    checkBDMap(callback);
                    break;
            }
        }
    }

    /**
     * Dispatches the open request with the same tags and the same handling of unknown names as
     * checkMap.
     */
    @JavascriptInterface
    public void openMap(String callbackMethod, String mapName) {
        if (TextUtils.isEmpty(mapName)) {
            Utils.showToast(context, "请输入地图类型");
        } else {
            switch (mapName) {
                case "GDMap":
                    openGDMap(callbackMethod);
                    break;
                case "GGMap":
                    openGGMap(callbackMethod);
                    break;
                case "TXMap":
                    openTXMap(callbackMethod);
                    break;
                case "BDMap":
                    openBDMap(callbackMethod);
                    break;
            }
        }
    }

    /**
     * Dispatches the navigation request with the same tags. Each target then applies its own
     * feature gate and coordinate checks.
     */
    @JavascriptInterface
    public void navMap(String startLat, String startLon, String endLat, String endLon, String callbackMethod, String mapName) {
        if (TextUtils.isEmpty(mapName)) {
            Utils.showToast(context, "请输入地图类型");
        } else {
            switch (mapName) {
                case "GDMap":
                    navGDMap(startLat, startLon, endLat, endLon, callbackMethod);
                    break;
                case "GGMap":
                    navGGMap(startLat, startLon, endLat, endLon, callbackMethod);
                    break;
                case "TXMap":
                    navTXMap(startLat, startLon, endLat, endLon, callbackMethod);
                    break;
                case "BDMap":
                    navBDMap(startLat, startLon, endLat, endLon, callbackMethod);
                    break;
            }
        }
    }

    /**
     * Unlike the map checks, this sends a bare number rather than an object literal, so the
     * callback is called as cb(1) or cb(0).
     */
    @JavascriptInterface
    public void checkWX(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        int open = 0;

        boolean isInstall = Utils.isPkgInstalled(context, "com.tencent.mm");
        if (isInstall) {
            open = 1;
        }
        String js = "javascript:" + callback + "(" + open + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) this.webview).postJs(js);
        } else {
            ((X5Browser) this.webview).postJs(js);
        }
    }

    /**
     * Same bare-number reply as checkWX, but for the payment app's package.
     */
    @JavascriptInterface
    public void checkZFB(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        int open = 0;

        boolean isInstall = Utils.isPkgInstalled(context, "com.eg.android.AlipayGphone");
        if (isInstall) {
            open = 1;
        }
        String js = "javascript:" + callback + "(" + open + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) this.webview).postJs(js);
        } else {
            ((X5Browser) this.webview).postJs(js);
        }
    }

    /**
     * Forwards the flag and isLong to the activity when jsControlRefresh is on. An empty flag is
     * ignored without a toast.
     */
    @JavascriptInterface
    public void downRefresh(String flag, String isLong) {
        if (AppConfig.getInstance(context).jsControlRefresh) {
            if (!TextUtils.isEmpty(flag)) {
                jsCallback.onJsRefreshEnable(flag, isLong);
            }
        } else {
            Utils.showToast(context, "您没有开启此功能");
        }

    }

    /**
     * Inserts the integer from Utils.isNetworkAvailable unquoted into the call, for example cb(1).
     */
    @JavascriptInterface
    public void netWorkState(String callback) {

        if (TextUtils.isEmpty(callback)) {
            return;
        }
        int state = Utils.isNetworkAvailable(context);
        String js = "javascript:" + callback + "(" + state + ")";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }

    /**
     * Opens a URL in a specific installed app. Both the package name and the URL must be
     * non-empty, or no callback runs. The callback then gets "0" after the launch, "1" if the
     * package is missing, and "2" if any step throws.
     */
    @JavascriptInterface
    public void openBrowser2(String packageName, String url, String callback) {

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(url)) {

            String typeCode = "0";
            try {
                boolean isPkgInstalled = Utils.isPkgInstalled(context, packageName);
                if (isPkgInstalled) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    i.setData(uri);

                    //获取启动页
                    PackageManager mPackageManager = context.getPackageManager();
                    // If the package has no launch intent, this returns null and the next call
                    // throws; the catch block then reports "2".
                    Intent mIntent = mPackageManager.getLaunchIntentForPackage(packageName);
                    ComponentName mComponentName = mIntent.resolveActivity(mPackageManager);
                    String className = mComponentName.getClassName();
                    L.d(className);
                    // The VIEW intent is aimed explicitly at the package's launcher activity
                    // class, found through the package manager, rather than letting the system
                    // choose a handler.
                    i.setClassName(packageName, className);
                    context.startActivity(i);
                } else {
                    typeCode = "1";
                    Utils.showToast(context, "未安装指定浏览器");
                }
            } catch (Exception e) {
                e.printStackTrace();
                typeCode = "2";
            }
            String mJavaScript = JavaScriptUtils.geneciCallbackFunction(callback, typeCode);
            JavaScriptUtils.postJsInWebView(context, webview, mJavaScript);
        }
    }

    /**
     * Maps "UC", "QQ" and "Google" to fixed package names for openBrowser2. "SYS" uses the default
     * VIEW handler. Any other type does nothing and produces no callback.
     */
    @JavascriptInterface
    public void openBrowser(String callback, String type, String url) {
        switch (type) {
            case "UC":
                openBrowser2("com.UCMobile", url, callback);
                break;
            case "QQ":
                openBrowser2("com.tencent.mtt", url, callback);
                break;
            case "Google":
                openBrowser2("com.android.chrome", url, callback);
                break;
            // For "SYS", the callback gets "0" once startActivity returns and "2" if it throws.
            // Code "1" is never produced on this path.
            case "SYS":
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    String js = JavaScriptUtils.geneciCallbackFunction(callback, "0");
                    JavaScriptUtils.postJsInWebView(context, webview, js);
                } catch (Exception e) {
                    e.printStackTrace();
                    String js = JavaScriptUtils.geneciCallbackFunction(callback, "2");
                    JavaScriptUtils.postJsInWebView(context, webview, js);
                }
                break;
        }
    }

    /**
     * Opens the given URL in com.jsyh.video.VideoActivity for a result, and only while the static
     * Constants.js_data is empty.
     */
    @JavascriptInterface
    public void openVideo(String url, String description) {
        if (TextUtils.isEmpty(Constants.js_data)) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.jsyh.video.VideoActivity");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", description);
                    // An empty description is replaced by the page description stored earlier
                    // through getDescription.
                    if (TextUtils.isEmpty(description)) {
                        String pageDescription = AppConfig.getInstance(context).getDescription();
                        bundle.putString("title", pageDescription);
                    }
                    intent.putExtras(bundle);
                    // Setting js_data to the URL makes later openVideo calls do nothing until that
                    // field is emptied again. downloadFile writes the same field.
                    Constants.js_data = url;
                    context.startActivityForResult(intent, Constants.video_request_code);
                }
            });
        }

    }

    /**
     * Removes the saved orientation and shuts the app down. The preference is removed first,
     * because System.exit ends the process and nothing after it runs.
     */
    @JavascriptInterface
    public void setJsClose() {
        SPUtils.remove(context, "js_orientation");
        ScreenManager.getScreenManager().finishAllActivity();
        System.exit(0);
    }

    /**
     * Sends device details to the callback when isReadPhone is on. Without READ_PHONE_STATE, this
     * call only starts the permission request; the callback name is not saved here.
     */
    @JavascriptInterface
    public void setJsPhoneInfo(String callback) {
        if (!AppConfig.getInstance(context).isReadPhone) {
            Utils.showToast(context, "您没有开启此功能");
        } else {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                new MyPermissionUtils().requestRunPermission(context, new String[]{Manifest.permission.READ_PHONE_STATE}, (PermissionListener) context, Constants.PERMISSION_READ_PHONE);
            } else {
                // The PhoneInfoModel is serialised to JSON with Gson. A null model produces no
                // callback.
                PhoneInfoModel infoModel = Utils.getPhoneInfo(context);
                if (infoModel != null) {
                    String jsonData = gson.toJson(infoModel);
                    String js = JavaScriptUtils.geneciCallbackFunction(callback, jsonData);
                    JavaScriptUtils.postJsInWebView(context, webview, js);
                }
            }
        }
    }

    /**
     * The long version code is turned into a string for the callback, for example "42".
     */
    @JavascriptInterface
    public void getVersionCode(String callback) {
        long versionCode = Utils.longVersionCode(context);
        String js = JavaScriptUtils.geneciCallbackFunction(callback, versionCode + "");
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    @JavascriptInterface
    public void getVersionName(String callback) {
        String versionName = Utils.longVersionName(context);
        String js = JavaScriptUtils.geneciCallbackFunction(callback, versionName);
        JavaScriptUtils.postJsInWebView(context, webview, js);
    }

    /**
     * Changes a bottom-menu item when isBottomMenu is on. The JSON is parsed into a
     * BottomMenuItemModel, and a negative itemId is ignored.
     */
    @JavascriptInterface
    public void setBottomMenu(String menu) {
        if (!AppConfig.getInstance(context).isBottomMenu) {
            Utils.showToast(context, "请开启菜单栏功能");
        } else {
            if (!TextUtils.isEmpty(menu)) {
                BottomMenuItemModel model = gson.fromJson(menu, BottomMenuItemModel.class);
                if (model.getItemId() >= 0) {
                    this.bottomMenuListener.changeBottomMenu(model);
                }
            }
        }
    }

    @JavascriptInterface
    public void setTitleName(String titleName, String color) {
        if (AppConfig.getInstance(context).isNav) {
            jsCallback.onJsTitleName(titleName, color);
        }
    }

    /**
     * Runs unless navBarAlphaStr is "1". The value must pass Utils.isNumeric, is converted by
     * Utils.initColorAlpha, and is forwarded only if the result passes Utils.isAlpha.
     */
    @JavascriptInterface
    public void setNavBarAlpha(String alpha, String flag) {
        if (!AppConfig.getInstance(context).navBarAlphaStr.equals("1")) {
            if (Utils.isNumeric(alpha)) {
                String s = Utils.initColorAlpha(alpha);
                if (Utils.isAlpha(s)) {
                    jsCallback.onJsNavBarAlpha(s, flag);
                }
            }
        }
    }

    /**
     * Applies the same three-step alpha check as setNavBarAlpha, but only when tabBarAlphaStr is
     * not "1", and forwards to the tab bar callback.
     */
    @JavascriptInterface
    public void setTabbarAlpha(String alpha, String flag) {
        if (!AppConfig.getInstance(context).tabBarAlphaStr.equals("1")) {
            if (Utils.isNumeric(alpha)) {
                String s = Utils.initColorAlpha(alpha);
                if (Utils.isAlpha(s)) {
                    jsCallback.onJsTabbarAlpha(s, flag);
                }
            }
        }
    }

    /**
     * Reports the value from Utils.getBrightness as a string. When isBrightness is off, the call
     * is ignored with no toast and no callback.
     */
    @JavascriptInterface
    public void getBrightness(String callback) {
        if (AppConfig.getInstance(context).isBrightness) {
            int brightValue = Utils.getBrightness(context);
            String js = JavaScriptUtils.geneciCallbackFunction(callback, "" + brightValue);
            JavaScriptUtils.postJsInWebView(context, webview, js);
        }
    }

    /**
     * Changes the system-wide brightness on the main thread. From API 23 (M) onward, writing
     * system settings needs the special WRITE_SETTINGS access.
     */
    private void setSystemBrightness(final String val) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean settingsCanWrite = Settings.System.canWrite(context);
                    if (!settingsCanWrite) {
                        // Without that access, the settings page for granting it is opened for
                        // this package and the value is not applied; the page has to call again
                        // once access is granted.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS); // 打开系统设置写权限页面
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivityForResult(intent, 0);
                    } else {
                        Utils.setSysScreenBrightness(context, val);
                    }
                } else {
                    Utils.setSysScreenBrightness(context, val);
                }
            }
        });
    }

    /**
     * Requests READ_CONTACTS for picking one contact. The callback name is stored in the static
     * singleContactCallBack before the request starts, and the activity, as PermissionListener,
     * receives the PERMISSION_CONTACT result.
     */
    @JavascriptInterface
    public void getSingleContacts(String configMethod) {
        if (!AppConfig.getInstance(context).isReadContacts) {
            Utils.showToast(context, "您没有开启此功能");
        } else {
            if (!TextUtils.isEmpty(configMethod)) {
                Constants.singleContactCallBack = configMethod;
                new MyPermissionUtils().requestRunPermission(context, new String[]{Manifest.permission.READ_CONTACTS},
                        (PermissionListener) context, Constants.PERMISSION_CONTACT);
            }
        }
    }

    /**
     * Works like getSingleContacts, but uses its own static slot, allContactCallBack, and the
     * PERMISSION_CONTACT_ALL request code.
     */
    @JavascriptInterface
    public void getAllContacts(String configMethod) {
        if (!AppConfig.getInstance(context).isReadContacts) {
            Utils.showToast(context, "您没有开启此功能");
        } else {
            if (!TextUtils.isEmpty(configMethod)) {
                Constants.allContactCallBack = configMethod;
                new MyPermissionUtils().requestRunPermission(context, new String[]{Manifest.permission.READ_CONTACTS},
                        (PermissionListener) context, Constants.PERMISSION_CONTACT_ALL);
            }
        }
    }

    /**
     * Reports the network type as a label when isNetMethod is on.
     */
    @JavascriptInterface
    public void getNetType(final String callback) {

        if (AppConfig.getInstance(context).isNetMethod) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    String netType = "";
                    // NetUtil states 0 to 5 map to labels: for example, 1 gives "wifi" and 4 gives
                    // "4G". Any other value leaves the label as the empty string.
                    switch (NetUtil.getNetworkState(context)) {
                        case 0:
                            netType = "未连接";
                            break;
                        case 1:
                            netType = "wifi";
                            break;
                        case 2:
                            netType = "2G";
                            break;
                        case 3:
                            netType = "3G";
                            break;
                        case 4:
                            netType = "4G";
                            break;
                        case 5:
                            netType = "未知网络";
                            break;
                    }

                    String publicCallback = JavaScriptUtils.geneciCallbackFunction(callback, netType);
                    JavaScriptUtils.postJsInWebView(context, webview, publicCallback);
                }
            });
        }
    }

    /**
     * Starts listening for connectivity changes and stores the callback in the static
     * NetCallBackMethod, replacing any earlier callback.
     */
    @JavascriptInterface
    public void openNetListen(final String callback) {

        if (AppConfig.getInstance(context).isNetMethod) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Constants.NetCallBackMethod = callback;
                    // Any receiver left from an earlier call is unregistered first, so repeated
                    // calls never keep more than one receiver registered.
                    if (receiver != null) {
                        context.unregisterReceiver(receiver);
                    }
                    receiver = new NetBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    // The receiver is registered for CONNECTIVITY_CHANGE and then given the
                    // activity as its NetChangeListeners.
                    context.registerReceiver(receiver, filter);
                    receiver.setListeners(netChangeListeners);
                }
            });
        }
    }

    /**
     * Stops listening. Calling it without an open listener does nothing, and setting the field to
     * null keeps a repeated call from unregistering the same receiver twice, which would throw
     * IllegalArgumentException.
     */
    @JavascriptInterface
    public void closeNetListen() {

        if (AppConfig.getInstance(context).isNetMethod) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (receiver != null) {
                        Constants.NetCallBackMethod = "";
                        context.unregisterReceiver(receiver);
                        receiver = null;
                    }
                }
            });
        }
    }

    /**
     * Both the contact data and the callback must be non-empty. They are stored in static fields
     * before WRITE_CONTACTS is requested with the WRITE_CONTACTS request code.
     */
    @JavascriptInterface
    public void addContact(String contacts, String callback) {
        if (!AppConfig.getInstance(context).isReadContacts) {
            Utils.showToast(context, "您没有开启此功能");
        } else {
            if (!TextUtils.isEmpty(contacts) && !TextUtils.isEmpty(callback)) {
                Constants.addContactData = contacts;
                Constants.addContactCallBack = callback;
                new MyPermissionUtils().requestRunPermission(context, new String[]{Manifest.permission.WRITE_CONTACTS},
                        (PermissionListener) context, Constants.WRITE_CONTACTS);
            }
        }
    }

    /**
     * Requests storage permission for a download when jsDownloadFile is on. Both arguments are
     * required.
     */
    @JavascriptInterface
    public void downloadFile(String url, String suffix) {
        if (!AppConfig.getInstance(context).jsDownloadFile) {
            Utils.showToast(context, "没有开启此功能!");
        } else {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(suffix)) {
                return;
            }
            // The URL and suffix go into js_data and js_callback, the same static fields that
            // openVideo and getToken also write, so the last caller's values win.
            Constants.js_data = url;
            Constants.js_callback = suffix;
            new MyPermissionUtils().requestRunPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    (PermissionListener) context, Constants.WRITE_STORAGE);
        }
    }

    /**
     * Shares the isBrightness switch with the brightness methods. Flag "1" keeps the screen on,
     * "0" clears that, and any other value changes nothing.
     */
    @JavascriptInterface
    public void keepBright(final String flag) {
        if (!AppConfig.getInstance(context).isBrightness) {

        } else {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {

                    if (flag.equals("1")) {
                        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else if (flag.equals("0")) {
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    /**
     * Posts a "showImages" message carrying the image list as args, the title list as the object
     * and the orientation as value. Both arrays must be non-empty.
     */
    @JavascriptInterface
    public void showImages(String[] images, String[] titles, String orientation) {
        if (images == null || titles == null || images.length == 0 || titles.length == 0) {
            return;
        }
        // The orientation defaults to 1. Unparsable text keeps 1, and any result outside 0 to 4 is
        // reset to 1. For example, "3" gives 3, while "7" or "abc" give 1.
        int orientationValue = 1;
        if (!TextUtils.isEmpty(orientation)) {
            try {
                orientationValue = Integer.parseInt(orientation);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (orientationValue < 0 || orientationValue > 4) {
                orientationValue = 1;
            }
        }
        EventBusMessage message = EventBusMessage.Factory.factory("showImages");
        message.value = orientationValue;
        message.setArgs(new ArrayList<>(Arrays.asList(images)));
        message.setObject(new ArrayList<>(Arrays.asList(titles)));
        EventBus.getDefault().post(message);
    }

    /**
     * Flag "1" sets FLAG_SECURE, which blocks screenshots and screen capture of this window; "0"
     * clears it. The window change is posted to the main thread.
     */
    @JavascriptInterface
    public void controlScreenshot(final String flag) {
        if (!AppConfig.getInstance(context).isJsScreenshot) {
            Utils.showToast(context, "您没开启此功能");
        } else {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {

                    if (flag.equals("1")) {
                        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else if (flag.equals("0")) {
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        }
    }

    /**
     * Posts a "screenshort" message with the callback name as the object. The boolean becomes
     * value 1 for true and 0 for false.
     */
    @JavascriptInterface
    public void screenshortLinstener(boolean flag, String configMethod) {
        if (!AppConfig.getInstance(context).isJsScreenshot) {
            Utils.showToast(context, "您没开启此功能");
        } else {
            EventBusMessage message = new EventBusMessage();
            message.action = "screenshort";
            message.setObject(configMethod);
            if (flag) {
                message.value = 1;
            } else {
                message.value = 0;
            }
            EventBus.getDefault().post(message);
        }
    }

    /**
     * Has no feature switch. The vibration is done by whichever EventBus subscriber handles
     * "vibrator".
     */
    @JavascriptInterface
    public void vibrator() {
        EventBusMessage message = new EventBusMessage();
        message.action = "vibrator";
        EventBus.getDefault().post(message);
    }

    /**
     * Stores the flag in the static Constants.AUDIO_SWITCH when jsAudioSwitch is on. An empty flag
     * leaves the previous value in place.
     */
    @JavascriptInterface
    public void audioBackstage(String flag) {
        if (!AppConfig.getInstance(context).jsAudioSwitch) {
            Utils.showToast(context, "您没有开启此功能");
        } else {
            if (!TextUtils.isEmpty(flag)) {
                Constants.AUDIO_SWITCH = flag;
            }
        }

    }

    /**
     * Has no feature switch. The flag string is saved to AppConfig.isSwipe and also passed to the
     * activity.
     */
    @JavascriptInterface
    public void controlSlide(String flag) {
        if (!TextUtils.isEmpty(flag)) {
            AppConfig.getInstance(context).isSwipe = flag;
            jsCallback.onSetDrawerLayout(flag);
        }
    }

    /**
     * Gated by isNav. "1" and "0" set slideHideNavWithNavBar; any other value leaves it unchanged.
     */
    @JavascriptInterface
    public void controlNavBarHide(String flag) {
        if (AppConfig.getInstance(context).isNav) {
            if (flag.equals("1")) {
                AppConfig.getInstance(context).slideHideNavWithNavBar = true;
            } else if (flag.equals("0")) {
                AppConfig.getInstance(context).slideHideNavWithNavBar = false;
            }
        }
    }

    /**
     * Also gated by isNav. "1" and "0" set slideHideNavWithTabBar, and other values leave it
     * unchanged.
     */
    @JavascriptInterface
    public void controlTabBarHide(String flag) {
        if (AppConfig.getInstance(context).isNav) {
            if (flag.equals("1")) {
                AppConfig.getInstance(context).slideHideNavWithTabBar = true;
            } else if (flag.equals("0")) {
                AppConfig.getInstance(context).slideHideNavWithTabBar = false;
            }
        }
    }

    /**
     * Acts only when push is on and pushType is "3". The callback goes into the shared static
     * js_callback slot before PushComponent.hwGetToken is called.
     */
    @JavascriptInterface
    public void getToken(String callback) {
        if (AppConfig.getInstance(context).isPush && AppConfig.getInstance(context).pushType.equals("3")) {
            if (!TextUtils.isEmpty(callback)) {
                Constants.js_callback = callback;
                PushComponent.hwGetToken();
            }
        }
    }
}
