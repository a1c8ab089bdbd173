/*
 * Turns a finished Weibo login into a local broadcast: onComplete checks that the returned Bundle
 * parses into a valid access token and, only then, sends the token, uid and refresh token with
 * action "weibo_login_callback" to receivers registered with LocalBroadcastManager.
 */
package com.dorviria.weimo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 类描述：微博登陆回调
 */
public class AuthListener implements WeiboAuthListener {
    /**
     * Used only to reach the LocalBroadcastManager instance when a login completes.
     */
    private Context context;

    public AuthListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid()) {
            // The three values are read from the raw Bundle rather than from the parsed token, and
            // are forwarded even when uid or refresh_token is absent (null).
            String token = values.getString("access_token");
            String uid = values.getString("uid");
            String refreshToken = values.getString("refresh_token");

            Intent intent = new Intent();
            intent.setAction("weibo_login_callback");
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("uid", uid);
            bundle.putString("refreshToken", refreshToken);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onCancel() {
        //认证被取消的回调
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // 当您注册的回调中发生 WeiboExecption 时触发该回调 。

    }

}
