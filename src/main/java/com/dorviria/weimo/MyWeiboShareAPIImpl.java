/*
 * Wraps the Weibo SDK share interface created in the constructor and passes almost every call
 * straight to it. handleWeiboResponse is the exception: it checks the incoming Intent itself,
 * using the held Activity, and hands the result to the given handler as a
 * SendMessageToWeiboResponse. The Activity passed in must be the one that received the response
 * Intent, because its calling package and own package name take part in that check.
 */
package com.dorviria.weimo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.ApiUtils;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 类描述：包装微博分享接口，自行处理分享结果回调
 */
public class MyWeiboShareAPIImpl implements IWeiboShareAPI {
    /**
     * Created once in the constructor and the target of every delegated call; getmIWeiboShareAPI
     * also exposes it.
     */
    private IWeiboShareAPI mIWeiboShareAPI;
    /**
     * Supplies the context, calling package and own package name that handleWeiboResponse uses to
     * decide whether to accept a response.
     */
    private Activity activity;


    private static final String TAG = "weibo";

    public MyWeiboShareAPIImpl(Activity context, String appId) {
        this.activity = context;
        this.mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, appId);
    }

    public IWeiboShareAPI getmIWeiboShareAPI() {
        return this.mIWeiboShareAPI;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return this.mIWeiboShareAPI.isWeiboAppInstalled();
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return this.mIWeiboShareAPI.isWeiboAppSupportAPI();
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return this.mIWeiboShareAPI.getWeiboAppSupportAPI();
    }

    @Override
    public boolean registerApp() {
        return this.mIWeiboShareAPI.registerApp();
    }

    @Override
    public boolean handleWeiboResponse(Intent data, IWeiboHandler.Response response) {
        // Starts false, so each rejected case below falls through to return false with only a log
        // line and no handler call.
        boolean ret = false;
        String appPkg = data.getStringExtra("_weibo_appPackage");
        String transactionId = data.getStringExtra("_weibo_transaction");
        // The package extra is checked before the transaction id; an empty string is rejected the
        // same way as a missing extra, and a null data Intent would throw here.
        if(TextUtils.isEmpty(appPkg)) {
            LogUtil.e(TAG, "handleWeiboResponse faild appPackage is null");
        } else {
            Activity curr = this.activity;
            // Only logged; the accept decision below does not use it.
            String refPkg = curr.getCallingPackage();
            LogUtil.d(TAG, "handleWeiboResponse getCallingPackage : " + refPkg);
            if(TextUtils.isEmpty(transactionId)) {
                LogUtil.e(TAG, "handleWeiboResponse faild intent _weibo_transaction is null");
            } else if(!ApiUtils.validateWeiboSign(this.activity, appPkg) && !appPkg.equals(curr.getPackageName())) {
                LogUtil.e(TAG, "handleWeiboResponse faild appPackage validateSign faild");
            } else {
                // The handler receives the whole extras Bundle wrapped as a
                // SendMessageToWeiboResponse and runs synchronously before true is returned.
                response.onResponse(new SendMessageToWeiboResponse(data.getExtras()));
                ret = true;
            }
        }
        return ret;
    }


    @Override
    public boolean handleWeiboRequest(Intent data, IWeiboHandler.Request request) {
        return this.mIWeiboShareAPI.handleWeiboRequest(data, request);
    }

    @Override
    public boolean launchWeibo(Activity activity) {
        return this.mIWeiboShareAPI.launchWeibo(activity);
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        return this.mIWeiboShareAPI.sendRequest(activity, request);
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
        return this.mIWeiboShareAPI.sendRequest(activity, request, authInfo, token, listener);
    }

    @Override
    public boolean sendResponse(BaseResponse response) {
        return this.mIWeiboShareAPI.sendResponse(response);
    }

    @Override
    public boolean isSupportWeiboPay() {
        return this.mIWeiboShareAPI.isSupportWeiboPay();
    }

    @Override
    public boolean launchWeiboPay(Activity activity, String payParams) {
        return this.mIWeiboShareAPI.launchWeiboPay(activity, payParams);
    }

    @Override
    public boolean launchWeiboPayLogin(Activity activity, String token) {
        return this.mIWeiboShareAPI.launchWeiboPayLogin(activity, token);
    }

    @Override
    public void shareMessageToWeiyou(Context context, Bundle bundle) {
        this.mIWeiboShareAPI.shareMessageToWeiyou(context, bundle);
    }
}
