package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.CaptureActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 页面/按钮触发的原生功能：分享面板、第三方登录、支付、清缓存、扫一扫、推送标签
 */
public class OverrideUrlUtils {

    /** 当前分享的页面回调函数（分享结果 1 成功 / 0 失败，微博为其结果码） */
    public static String qqShareCB;

    /** 分享面板：配置了密钥的平台加复制链接；flag 0 网页，1 图片，2 截屏 */
    public static void share(Context context, ShareItem item, int flag) {
        ShareManage shareManage = ShareManage.getInstance(context);
        shareManage.setShareContent(item.title, item.content, item.imageurl, item.targetUrl, flag);
        qqShareCB = item.callbackMethod;
        Resources res = context.getResources();
        List<SHARE_MEDIA> medias = new ArrayList<>();
        String wxId = res.getString(R.string.WX_APP_ID), wxSecret = res.getString(R.string.WX_AppSecret);
        if (!TextUtils.isEmpty(wxId) && !TextUtils.isEmpty(wxSecret)) {
            shareManage.addWXPlatform(wxId, wxSecret);
            medias.add(SHARE_MEDIA.WEIXIN);
            medias.add(SHARE_MEDIA.WEIXIN_TIMELINE);
        }
        String qqId = res.getString(R.string.QQ_APP_ID), qqSecret = res.getString(R.string.QQ_AppSecret);
        if (!TextUtils.isEmpty(qqId) && !TextUtils.isEmpty(qqSecret)) {
            shareManage.addQQPlatform(qqId, qqSecret);
            shareManage.addQQQZonePlatform(qqId, qqSecret);
            medias.add(SHARE_MEDIA.QQ);
            medias.add(SHARE_MEDIA.QZONE);
        }
        String sinaKey = res.getString(R.string.SINA_APP_KEY);
        if (!TextUtils.isEmpty(sinaKey)) {
            shareManage.addSinaPlatform(sinaKey);
            medias.add(SHARE_MEDIA.SINA);
        }
        medias.add(SHARE_MEDIA.COPY);
        shareManage.show(medias.toArray(new SHARE_MEDIA[0]));
    }

    /** 第三方登录：成功后用户信息（JSON）交给 callbackMethod，或带参数打开 forwardurl；失败时回调收到 {"error":...} */
    public static void login(final Context context, final ViewGroup webview, final LoginItem item) {
        SHARE_MEDIA platform = null;
        for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
            if (media.toString().equalsIgnoreCase(item.platform)) platform = media;
        }
        Resources res = context.getResources();
        LoginManage loginManage = LoginManage.getInstance(context);
        LoginManage ready = null;
        if (platform == SHARE_MEDIA.QQ) {
            ready = loginManage.addQQPlatform(res.getString(R.string.QQ_APP_ID), res.getString(R.string.QQ_AppSecret));
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            ready = loginManage.addWXPlatform(res.getString(R.string.WX_APP_ID), res.getString(R.string.WX_AppSecret));
        } else if (platform == SHARE_MEDIA.SINA) {
            ready = loginManage.addSinaPlatform(res.getString(R.string.SINA_APP_KEY));
        }
        if (ready == null) {
            Toast.makeText(context, "暂不支持该平台登录！", Toast.LENGTH_SHORT).show();
            return;
        }
        loginManage.login(platform, new LoginManage.onLoginListener() {
            @Override
            public void loginSuccess(int ret, SHARE_MEDIA platForm, String openId, Map<String, Object> map) {
                JSONObject data = new JSONObject(map);
                try {
                    data.put("openid", openId);
                    data.put("platform", platForm.toString());
                } catch (JSONException ignored) {
                }
                if (!TextUtils.isEmpty(item.callbackMethod)) {
                    JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(item.callbackMethod, data.toString()));
                } else {
                    StringBuilder url = new StringBuilder(item.forwardurl).append(item.forwardurl.contains("?") ? "&" : "?");
                    Iterator<String> keys = data.keys();
                    try {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            url.append(key).append('=').append(URLEncoder.encode(data.optString(key), "UTF-8"));
                            if (keys.hasNext()) url.append('&');
                        }
                    } catch (Exception ignored) {
                    }
                    loadUrl(webview, url.toString());
                }
            }

            @Override
            public void loginError(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (TextUtils.isEmpty(item.callbackMethod)) return;
                JSONObject error = new JSONObject();
                try {
                    error.put("platform", item.platform.toUpperCase());
                    error.put("error", message);
                } catch (JSONException ignored) {
                }
                JavaScriptUtils.postJsInWebView(context, webview, JavaScriptUtils.geneciCallbackFunction(item.callbackMethod, error.toString()));
            }
        });
    }

    private static void loadUrl(final ViewGroup webview, final String url) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                if (webview instanceof LocalBrowser) ((LocalBrowser) webview).loadUrl(url);
                else ((X5Browser) webview).loadUrl(url);
            }
        });
    }

    /** 支付（WEIXIN / ALIPAY）：结果以本地广播 MainActivity.PAY_ACTION（"code"）送回，再交给回调 */
    public static void pay(final Context context, ViewGroup webview, final PayModel payModel) {
        MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
        onMain(new Runnable() {
            @Override
            public void run() {
                if ("WEIXIN".equals(payModel.getPaytype())) {
                    try {
                        wxPay(context, new JSONObject(payModel.getOrder()));
                    } catch (JSONException e) {
                        Toast.makeText(context, "支付数据格式错误！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            Map<String, String> result = new PayTask((Activity) context).payV2(payModel.getOrder(), true);
                            Intent intent = new Intent(MainActivity.PAY_ACTION);
                            intent.putExtra("code", result.get("resultStatus"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }.start();
                }
            }
        });
    }

    /** 微信支付：订单 JSON 为统一下单后的 appid、partnerid、prepayid、package、noncestr、timestamp、sign */
    private static void wxPay(Context context, JSONObject order) throws JSONException {
        PayReq req = new PayReq();
        req.appId = order.optString("appid", context.getString(R.string.WX_APP_ID));
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.packageValue = order.optString("package", "Sign=WXPay");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.sign = order.getString("sign");
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(req.appId);
        api.sendReq(req);
    }

    /** 清除页面缓存与应用缓存文件 */
    public static void cleanCache(final Context context, final ViewGroup webview) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (webview instanceof LocalBrowser) ((LocalBrowser) webview).clearCache(true);
                else if (webview instanceof X5Browser) ((X5Browser) webview).clearCache(true);
                LocalBrowser.clearCacheFolder(context);
                deleteContents(context.getCacheDir());
                deleteContents(context.getExternalCacheDir());
                Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    /** 扫一扫（需相机与存储权限），结果由 MainActivity.onActivityResult(1000) 交给 callback */
    public static void qrcoderWithCallback(final Context context, final String callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!AppConfig.getInstance(context).isQRCode) {
                    Toast.makeText(context, "您没有开通扫一扫功能哦!", Toast.LENGTH_SHORT).show();
                } else if (PermissionUtils.permissionCameraWithStorageHandler((Activity) context, Constants.permission_camera_request, Constants.permission_camera)) {
                    Intent intent = new Intent(context, CaptureActivity.class);
                    intent.putExtra("callback", callback);
                    ((Activity) context).startActivityForResult(intent, Constants.QRCODE_REQUEST_CODE);
                }
            }
        });
    }

    /** 推送标签 */
    public static void setTag(Context context, ViewGroup webview, TagPushModel tagPushModel) {
        PushComponent.setTag(context, tagPushModel);
    }

    /** JS 接口线程上的调用转到主线程（弹 Toast、操作 WebView） */
    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else ThreadManager.getMainHandler().post(r);
    }
}
