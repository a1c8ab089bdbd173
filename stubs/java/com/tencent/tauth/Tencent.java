// Stand-in for the QQ Connect SDK (not served by any registry): QQ sign-in and share are not rebuilt.
// Each request (login, shareToQQ, publishToQzone, get_user_info) is recorded in `requests`; nothing
// answers until a test calls answer(...), answerError(...) or answerCancel(), which reach the
// listener of the latest request.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

    /** One recorded request: what was asked, its parameters and who waits for the answer. */
    public static class Request {
        public final String action;
        public final Bundle params;
        public final IUiListener listener;

        Request(String action, Bundle params, IUiListener listener) {
            this.action = action;
            this.params = params;
            this.listener = listener;
        }
    }

    public static final List<Request> requests = new ArrayList<>();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void record(String action, Bundle params, IUiListener listener) {
        requests.add(new Request(action, params, listener));
    }

    public static Request lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    /** A test's answer: QQ completes the latest request with this response (a JSONObject or its text). */
    public static void answer(Object response) {
        lastRequest().listener.onComplete(response);
    }

    public static void answerError(UiError error) {
        lastRequest().listener.onError(error);
    }

    public static void answerCancel() {
        lastRequest().listener.onCancel();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("appid", token.getAppId());
        params.putString("scope", scope);
        record("login", params, listener);
        // Always returns 0 and opens no QQ screen. The SDK starts QQ's sign-in here.
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("shareToQQ", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("publishToQzone", params, listener);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * The real SDK reads QQ's answer from the activity result. The stand-in's answers come only
     * through answer*(), so an activity result holds none: nothing is handed on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
