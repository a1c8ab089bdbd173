/*
 * Handles Weibo sign-in and sharing through the Weibo SDK. login() starts SSO and keeps the
 * SsoHandler in a static field; setLoginResult() later feeds the activity result to that handler,
 * so login() must run first. Only a token that validates in the authorize listener reaches
 * AuthListener; every other outcome goes to the LoginManage listener as an error message.
 * handleLoginResult() completes sign-in by fetching the profile over Retrofit and handing a map to
 * that same listener. shareSina() sends a text plus webpage or image message, and its result comes
 * back through handleWeiboResponse().
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.dorviria.weimo.AuthListener;
import com.dorviria.weimo.MyWeiboShareAPIImpl;
import com.dorviria.weimo.WeiboResponse;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.RetrofitManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微博登录与分享。分享结果经 MainActivity.onNewIntent -> handleWeiboResponse -> 本地广播 weibo_share_callback；
 * 登录结果经 onActivityResult -> setLoginResult -> AuthListener -> 广播 weibo_login_callback -> handleLoginResult
 */
public class WeiboComponent {
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";
    /**
     * Static so the handler outlives login() until setLoginResult() runs; each login() replaces
     * it, so only the latest attempt receives the result.
     */
    private static SsoHandler ssoHandler;

    public static void login(final Activity activity, String appKey) {
        ssoHandler = new SsoHandler(activity, new AuthInfo(activity, appKey, REDIRECT_URL, SCOPE));
        final AuthListener authListener = new AuthListener(activity);
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // A completed callback may still carry no usable token. parseAccessToken checks
                // the bundle, and only a valid session is forwarded; anything else is reported as
                // failed authorization.
                if (Oauth2AccessToken.parseAccessToken(values).isSessionValid()) authListener.onComplete(values);
                else loginError(activity, "授权失败");
            }

            @Override
            public void onCancel() {
                loginError(activity, "取消登录");
            }

            @Override
            public void onWeiboException(WeiboException e) {
                loginError(activity, "登录错误");
            }
        });
    }

    private static void loginError(Context context, String message) {
        // Errors go to whichever listener LoginManage holds at this moment; with none registered
        // they are dropped silently.
        LoginManage.onLoginListener listener = LoginManage.getInstance(context).getmListener();
        if (listener != null) listener.loginError(message);
    }

    /** 把 Activity 结果交给微博 SSO */
    public static void setLoginResult(int requestCode, int resultCode, Intent data) {
        // Without an earlier login() the handler is null and the result is ignored.
        if (ssoHandler != null) ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /** flag 0 分享网页（图标做缩略图），否则分享本地图片 imageUrl */
    public static void shareSina(Activity activity, String appKey, String title, String content, String targetUrl, String imageUrl, int iconRes, int flag) {
        MyWeiboShareAPIImpl api = new MyWeiboShareAPIImpl(activity, appKey);
        // Without the Weibo app the user only sees a toast: registerApp is not called and nothing
        // is sent.
        if (!api.isWeiboAppInstalled()) {
            Toast.makeText(activity, "您尚未安装微博", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp();
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject text = new TextObject();
        text.text = content;
        message.textObject = text;
        // flag 0 builds a webpage card with a thumbnail decoded from iconRes. Any other value
        // shares the file at imageUrl, and then title and targetUrl go unused.
        if (flag == 0) {
            WebpageObject page = new WebpageObject();
            // The current time in milliseconds serves as the page object's identifier.
            page.identify = String.valueOf(System.currentTimeMillis());
            page.title = title;
            page.description = content;
            page.actionUrl = targetUrl;
            page.defaultText = title;
            page.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), iconRes));
            message.mediaObject = page;
        } else {
            ImageObject image = new ImageObject();
            image.imagePath = imageUrl;
            message.imageObject = image;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction is tagged with the current time in the same way.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        api.sendRequest(activity, request);
    }

    /** 微博客户端带回的分享结果 */
    public static void handleWeiboResponse(Activity activity, Intent intent) {
        if (intent == null) return;
        // The app key is read from the SINA_APP_KEY string resource here rather than passed in as
        // in shareSina.
        new MyWeiboShareAPIImpl(activity, activity.getString(R.string.SINA_APP_KEY))
                .handleWeiboResponse(intent, new WeiboResponse(activity));
    }

    /** 微博登录成功：取用户信息，和其他平台一样交给登录回调 */
    public static void handleLoginResult(final Context context, final String uid, final String token, final String refreshToken) {
        final LoginManage.onLoginListener listener = LoginManage.getInstance(context).getmListener();
        // With no listener to receive the result, the profile request is never made.
        if (listener == null) return;
        ServerAPI api = RetrofitManager.getInstance().getRetrofit().create(ServerAPI.class);
        // Token and uid are appended as query parameters, giving e.g.
        // <weiboApiUrl>?access_token=T&uid=U.
        api.getUid(AppConfig.getInstance(context).weiboApiUrl + "?access_token=" + token + "&uid=" + uid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Any parse failure, including a null body or a missing screen_name, which
                    // uses getString, falls into the catch and is reported as a profile error; the
                    // other fields use opt defaults.
                    JSONObject json = new JSONObject(response.body());
                    String gender = json.optString("gender");
                    Map<String, Object> map = new HashMap<>();
                    map.put("nickname", json.getString("screen_name"));
                    // "m" maps to 男 and "f" to 女. Anything else, including an absent gender, maps
                    // to 未知.
                    map.put("sex", "m".equals(gender) ? "男" : "f".equals(gender) ? "女" : "未知");
                    // avatar_large is preferred; profile_image_url is used only when avatar_large
                    // is missing.
                    map.put("head_imgurl", json.optString("avatar_large", json.optString("profile_image_url")));
                    map.put("city", json.optString("location"));
                    map.put("access_token", token);
                    map.put("refresh_token", refreshToken);
                    listener.loginSuccess(0, SHARE_MEDIA.SINA, uid, map);
                } catch (Exception e) {
                    listener.loginError("获取用户信息失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listener.loginError("获取用户信息失败");
            }
        });
    }
}
