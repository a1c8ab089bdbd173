// Stand-in for the Weibo SDK (not served by any registry): Weibo sign-in is not rebuilt. authorize
// records the request in `requests`; the answer comes only as the activity result a test delivers
// (request code REQUEST_CODE; RESULT_OK with extras access_token, uid, refresh_token, or "error";
// any other result is a cancel), which the app hands to authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class SsoHandler {
    public static final int REQUEST_CODE = 32100;
    public static final List<AuthInfo> requests = new ArrayList<>();

    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        requests.add(authInfo);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        WeiboAuthListener l = listener;
        listener = null;
        Bundle values = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || values == null) {
            l.onCancel();
        } else if (values.containsKey("error")) {
            l.onWeiboException(new WeiboException(values.getString("error")));
        } else {
            l.onComplete(values);
        }
    }
}
