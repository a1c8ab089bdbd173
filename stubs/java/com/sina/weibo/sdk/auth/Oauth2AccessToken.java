// Stand-in for the Weibo SDK (not served by any registry): the token of a Weibo sign-in answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) t.token = values.getString("access_token");
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }
}
