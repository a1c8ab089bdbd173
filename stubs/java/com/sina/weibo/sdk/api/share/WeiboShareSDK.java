// Stand-in for the Weibo SDK (not served by any registry): Weibo share is not rebuilt. sendRequest
// records each request in `requests`; the Weibo app answers only when a test calls
// answer(errCode, errMsg), which builds the Intent Weibo would bring the sharing activity back with
// (deliver it as that activity's new intent). Pay and Weiyou are not offered.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.ApiUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
    static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    static final String EXTRA_ERRMSG = "_weibo_resp_errstr";
    public static final List<BaseRequest> requests = new ArrayList<>();
    private static Activity lastActivity;

    public static BaseRequest lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    /** A test's answer to the latest request: the Intent for the sharing activity's onNewIntent. */
    public static Intent answer(int errCode, String errMsg) {
        Intent intent = new Intent(lastActivity, lastActivity.getClass());
        intent.putExtra("_weibo_appPackage", ApiUtils.WEIBO_PACKAGE);
        intent.putExtra("_weibo_transaction", lastRequest().transaction);
        intent.putExtra(EXTRA_ERRCODE, errCode);
        return intent.putExtra(EXTRA_ERRMSG, errMsg);
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return ApiUtils.isInstalled(context);
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled();
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return isWeiboAppInstalled() ? 1 : -1;
            }

            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean handleWeiboResponse(Intent data, IWeiboHandler.Response response) {
                if (data == null || !ApiUtils.validateWeiboSign(context, data.getStringExtra("_weibo_appPackage"))) return false;
                response.onResponse(new SendMessageToWeiboResponse(data.getExtras()));
                return true;
            }

            @Override
            public boolean handleWeiboRequest(Intent data, IWeiboHandler.Request request) {
                return false; // the stand-in's Weibo app sends no requests
            }

            @Override
            public boolean launchWeibo(Activity activity) {
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(ApiUtils.WEIBO_PACKAGE);
                if (launch == null) return false;
                activity.startActivity(launch);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                lastActivity = activity;
                requests.add(request);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                return sendRequest(activity, request);
            }

            @Override
            public boolean sendResponse(BaseResponse response) {
                return false;
            }

            @Override
            public boolean isSupportWeiboPay() {
                return false;
            }

            @Override
            public boolean launchWeiboPay(Activity activity, String payParams) {
                return false;
            }

            @Override
            public boolean launchWeiboPayLogin(Activity activity, String token) {
                return false;
            }

            @Override
            public void shareMessageToWeiyou(Context context, Bundle bundle) {
                // not offered by the stand-in
            }
        };
    }
}
