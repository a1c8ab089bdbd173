/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls onReq or onResp, and the page finishes when the intent is not
 * handled. A login response either posts the auth code on the default EventBus or reports the
 * error to LoginManage's listener. Any other response is treated as a share result: it is toasted
 * and posted as a string event. Each callback ends with finish().
 */
package com.telvolio.kbreqrp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.manage.LoginManage;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信登录与分享的结果页：登录成功把 code 发给 LoginManage，分享结果发 shareSuccess / shareLose
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WX_APP_ID), false);
        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent when this instance is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // errCode 0 means success, and the code string itself is the event, so subscribers
            // receive a plain String.
            if (resp.errCode == 0) {
                EventBus.getDefault().post(((SendAuth.Resp) resp).code);
            } else {
                // 登录未完成：LoginManage 不再等 code，页面收到错误
                LoginManage loginManage = LoginManage.getInstance(this);
                // Unregistering stops LoginManage from reacting to a later code event, and the
                // isRegistered check leaves an unregistered LoginManage untouched.
                if (EventBus.getDefault().isRegistered(loginManage)) EventBus.getDefault().unregister(loginManage);
                if (loginManage.getmListener() != null) {
                    // -2 maps to the cancel message, and every other nonzero code maps to the
                    // generic failure text.
                    loginManage.getmListener().loginError(resp.errCode == -2 ? "取消登录" : "登录失败");
                }
            }
        } else if (resp.errCode == 0) {
            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareSuccess");
        } else {
            // As with login, -2 means the user cancelled and any other nonzero code is a failure.
            Toast.makeText(this, resp.errCode == -2 ? "取消分享" : "分享失败", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareLose");
        }
        finish();
    }
}
