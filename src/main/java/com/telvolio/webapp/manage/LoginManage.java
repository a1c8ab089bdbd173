/*
 * Runs third-party login for QQ, WEIXIN and SINA through one process-wide instance, and reports
 * back through onLoginListener. QQ uses the Tencent SDK, then a unionid request through
 * RetrofitManager, then the SDK's user info call. WEIXIN sends an auth request, waits for the code
 * to arrive as a String EventBus event, then trades it for a token and user info through the
 * static Retrofit client. SINA is handed to WeiboComponent. The platforms must be set up with the
 * add…Platform calls before login, because login uses mTencent, mIWXAPI and sina_app_key directly.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.TokenBean;
import com.telvolio.webapp.modes.UserInfoBean;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.RetrofitManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginManage {
    /**
     * Shared singleton; the static retrofit is built together with it, only on the first
     * getInstance call, so a later change to wxApiUrl is not picked up.
     */
    private static LoginManage mInstance;
    private Context mContext;
    private static Retrofit retrofit;


    //qq
    private Tencent mTencent;
    private static final String TAG = "qqlogindemo";

    //wx
    private String WX_APP_ID;
    private String WX_APP_SECRET;
    private IWXAPI mIWXAPI;

    //sina
    private String sina_app_key;

    /**
     * Listener of the latest login call; the WEIXIN token and user-info callbacks report through
     * this field, while the QQ flow uses the listener passed to qqLogin.
     */
    private onLoginListener mListener;

    /**
     * Reset at the start of each unionid request and read by the QQ user-info callback, so a
     * failed request leaves it empty and no unionid key is sent.
     */
    private String qqUid = "";

    /**
     * 登录平台回调 (成功，失败)
     */
    public interface onLoginListener {
        /**
         * On success, map holds nickname, sex, head_imgurl, city and access_token, and unionid
         * when one is known. ret is the QQ result code, or 0 for WEIXIN.
         */
        void loginSuccess(int ret, SHARE_MEDIA platForm, String openId, Map<String, Object> map);

        void loginError(String message);
    }

    public onLoginListener getmListener() {
        return mListener;
    }

    public LoginManage(Context context) {
        this.mContext = context;
    }

    /**
     * Each call replaces mContext, so login, Toasts and the Activity casts use the most recent
     * caller's context.
     */
    public static LoginManage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManage(context);
            retrofit = new Retrofit.Builder()
                    .baseUrl(com.telvolio.webapp.app.AppConfig.getInstance(context).wxApiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        mInstance.mContext = context;
        return mInstance;
    }

    /**
     * QQ 登录配置 appId & appSecret
     */
    public LoginManage addQQPlatform(String QQ_APP_ID, String QQ_AppSecret) {

        // Returns null instead of the instance when either value is empty, so a chained call on
        // the result would fail; mTencent then stays unset by this call.
        if (QQ_APP_ID.equals("") || QQ_AppSecret.equals("")) return null;

        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());

        return mInstance;
    }

    /**
     * WX 登录配置
     */
    public LoginManage addWXPlatform(String WX_APP_ID, String WX_APP_SECRET) {
        // The id and secret are stored before the empty check, so the token request can still read
        // them even when this returns null.
        this.WX_APP_ID = WX_APP_ID;
        this.WX_APP_SECRET = WX_APP_SECRET;

        if (WX_APP_ID.equals("") || WX_APP_SECRET.equals("")) return null;

        mIWXAPI = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
        return mInstance;
    }

    /**
     * Sina 登录配置
     */
    public LoginManage addSinaPlatform(String sina_app_key) {
        this.sina_app_key = sina_app_key;
        // Stores the key even when it is empty, so a later SINA login passes an empty key to
        // WeiboComponent.
        if (TextUtils.isEmpty(sina_app_key)) {
            return null;
        }
        return mInstance;
    }

    /**
     * QQ and SINA cast mContext to Activity, so the most recent getInstance context must be an
     * Activity for those platforms.
     */
    public void login(SHARE_MEDIA platform, onLoginListener loginListener) {
        this.mListener = loginListener;


        switch (platform) {
            case QQ:
                Toast.makeText(mContext, "qq登录...", Toast.LENGTH_SHORT).show();
                qqLogin(loginListener);
                break;
            case WEIXIN:

                // Both checks return before registering on the bus, so a failed precondition
                // leaves no subscriber waiting for a code.
                if (!ShareManage.isWXEntry(mContext)) {
                    Toast.makeText(mContext, "微信文件丢失!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(mContext, "您尚未安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registers only once, so a repeated tap doesn't throw for double registration;
                // onEventMainThread unregisters when a code arrives.
                if (!EventBus.getDefault().isRegistered(this)) {

                    EventBus.getDefault().register(this);//订阅
                }
                Toast.makeText(mContext, "微信登录...", Toast.LENGTH_SHORT).show();
                // The snsapi_userinfo scope is what lets the later getUserInfo call return profile
                // fields.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                mIWXAPI.sendReq(req);
                break;
            case SINA:
                WeiboComponent.login((Activity) mContext, sina_app_key);
                break;
            default:
                break;
        }
    }

    private void qqLogin(onLoginListener myListener) {


        mTencent.login((Activity) mContext, "all", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    Log.d(TAG, "onComplete: ret = " + jsonObject.optInt("ret"));
                    // getInt throws JSONException if ret is missing, and the catch below reports
                    // that as an auth failure.
                    int ret = jsonObject.getInt("ret");
                    /*返回 ret为0表示 用户已经成功授权登录*/
                    if (ret == 0) {
                        String openID = jsonObject.getString("openid");
                        String accessToken = jsonObject.getString("access_token");
                        String expires = jsonObject.getString("expires_in");
                        // The openid and token are stored on mTencent first, because the UserInfo
                        // below is built from mTencent.getQQToken().
                        mTencent.setOpenId(openID);
                        mTencent.setAccessToken(accessToken, expires);

                        UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
                        getQQunionid(accessToken, info, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                //获取用户信息
                                try {
                                    Toast.makeText(mContext, "授权成功", Toast.LENGTH_SHORT).show();
                                    JSONObject json = new JSONObject(o.toString());
                                    // The profile call has its own ret code; only 0 builds the
                                    // map. QQ's gender text is passed through as sex unchanged,
                                    // unlike WEIXIN's mapped values.
                                    if (json.getInt("ret") == 0) {
                                        Map<String, Object> qqInfoMap = new HashMap<>();
                                        qqInfoMap.put("nickname", json.get("nickname"));
                                        qqInfoMap.put("sex", json.get("gender"));
                                        qqInfoMap.put("head_imgurl", json.get("figureurl_qq_2"));
                                        qqInfoMap.put("city", json.get("city"));
                                        qqInfoMap.put("access_token", accessToken);
                                        // qqUid was filled by getQQunionid just before this
                                        // callback, so its value belongs to this login attempt.
                                        if (!TextUtils.isEmpty(qqUid)) {
                                            qqInfoMap.put("unionid", qqUid);
                                        }

                                        myListener.loginSuccess(json.getInt("ret"), SHARE_MEDIA.QQ, openID, qqInfoMap);
                                    } else {
                                        myListener.loginError("获取用户信息失败");
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                    myListener.loginError("获取用户信息失败");
                                }
                            }

                            @Override
                            public void onError(UiError uiError) {
                                myListener.loginError("获取用户信息失败");
                            }

                            @Override
                            public void onCancel() {
                                myListener.loginError("取消获取用户信息");
                            }
                        });
                    } else {
                        myListener.loginError("授权失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    myListener.loginError("授权失败");
                }

            }

            @Override
            public void onError(UiError uiError) {
                myListener.loginError("登录错误");
            }

            @Override
            public void onCancel() {
                myListener.loginError("取消登录");
            }
        });
    }

    /**
     * No-op IUiListener; all three callbacks ignore their input.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Any String posted on the default bus while this is registered arrives here as the WEIXIN
     * code. Unregistering first means only one code is handled per login.
     */
    public void onEventMainThread(String code) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        //微信code返回 获取openId & access_token & unionid
        //回调 调用获取token接口
        if (!code.isEmpty()) {
            ApiManager apiManager = retrofit.create(ApiManager.class);

            // The authorization_code grant uses the app id and secret stored by addWXPlatform.
            final Call<TokenBean> call = apiManager.getToken(WX_APP_ID, WX_APP_SECRET, code, "authorization_code");

            call.enqueue(new Callback<TokenBean>() {
                @Override
                public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {

                    // 微信以 errcode 应答（无 openid）或接口出错（无 body）时登录失败
                    if (response.body() == null || response.body().getOpenid() == null) {
                        mListener.loginError("授权失败");
                        return;
                    }
                    Log.d(TAG, "onResponse: openid = " + response.body().getOpenid());
                    String openId = response.body().getOpenid();
                    String accessToken = response.body().getAccess_token();
                    // Chained after the token call, because the user-info request needs both the
                    // access token and the openid from it.
                    apiManager.getUserInfo(accessToken, openId).enqueue(new Callback<UserInfoBean>() {
                        @Override
                        public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                            Gson gson = new Gson();
                            try {
                                // The bean is turned into JSON through Gson so fields can be read
                                // by name; a missing sex field throws and is reported as a
                                // user-info failure.
                                JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                                Log.d(TAG, "onResponse: userinfo = " + response.body().toString() + "\n" + jsonObject.toString());

                                Map<String, Object> wxInfoMap = new HashMap<>();
                                wxInfoMap.put("nickname", jsonObject.get("nickname"));
                                // For example, "1" maps to male, "2" to female, and anything else,
                                // such as "0", to unknown.
                                String sex = jsonObject.getString("sex");
                                if (sex.equals("1")) {
                                    sex = "男";
                                } else if (sex.equals("2")) {
                                    sex = "女";
                                } else {
                                    sex = "未知";
                                }
                                wxInfoMap.put("sex", sex);
                                wxInfoMap.put("head_imgurl", jsonObject.get("headimgurl"));
                                wxInfoMap.put("city", jsonObject.get("city"));
                                wxInfoMap.put("unionid", jsonObject.get("unionid"));
                                wxInfoMap.put("access_token", accessToken);

                                mListener.loginSuccess(0,SHARE_MEDIA.WEIXIN,openId,wxInfoMap);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mListener.loginError("获取用户信息失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<UserInfoBean> call, Throwable t) {
                            Log.d(TAG, "onFailure: userinfo = " + t.toString());
                            mListener.loginError("获取用户信息失败");
                        }
                    });
                }

                @Override
                public void onFailure(Call<TokenBean> call, Throwable t) {
                    Log.d(TAG, "onResponse: " + call.toString());
                    mListener.loginError(call.toString());
                }
            });
        }
    }

    /** 先取 unionid（失败时为空），再取用户信息，使结果带上本次登录的 unionid */
    private void getQQunionid(String accessToken, final UserInfo info, final IUiListener userInfoListener) {
        qqUid = "";
        ServerAPI mServerAPI = RetrofitManager.getInstance().getRetrofit().create(ServerAPI.class);
        mServerAPI.getUid("https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Takes the text after the last colon and returns what sits between the first pair
                // of quotes there; for example, a body ending in :"abc"} yields abc.
                String[] s = response.body().toString().split(":");
                qqUid = s[s.length - 1].split("\"")[1];
                info.getUserInfo(userInfoListener);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                L.e(t.toString());
                info.getUserInfo(userInfoListener);
            }
        });

    }

    /**
     * Copies each top-level key with its value turned into a string, so nested objects become
     * their JSON text; a key whose get throws is left out.
     */
    public Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keysItr = json.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value;
            try {
                value = json.get(key).toString();
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }
}
