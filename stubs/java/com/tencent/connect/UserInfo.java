// Stand-in for the QQ Connect SDK (not served by any registry): the user-info request is recorded
// with Tencent's requests ("get_user_info") and answered only by a test through Tencent.answer(...).
package com.tencent.connect;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("openid", token.getOpenId());
        params.putString("access_token", token.getAccessToken());
        Tencent.record("get_user_info", params, listener);
    }
}
