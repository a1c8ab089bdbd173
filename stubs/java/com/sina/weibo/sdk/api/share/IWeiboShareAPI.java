// Stand-in for the Weibo SDK (not served by any registry): the app's handle on the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean registerApp();

    boolean handleWeiboResponse(Intent data, IWeiboHandler.Response response);

    boolean handleWeiboRequest(Intent data, IWeiboHandler.Request request);

    boolean launchWeibo(Activity activity);

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);

    boolean sendResponse(BaseResponse response);

    boolean isSupportWeiboPay();

    boolean launchWeiboPay(Activity activity, String payParams);

    boolean launchWeiboPayLogin(Activity activity, String token);

    void shareMessageToWeiyou(Context context, Bundle bundle);
}
