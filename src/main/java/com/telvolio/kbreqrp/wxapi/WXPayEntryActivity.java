/*
 * Reuses WXEntryActivity's intent handling but replaces onResp. Every response, whatever its type,
 * becomes a local broadcast on MainActivity.PAY_ACTION whose "code" extra is errCode as text (for
 * example -2 becomes "-2"). The page then finishes.
 */
package com.telvolio.kbreqrp.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果页：结果码（0 成功，-1 失败，-2 取消）以本地广播 PAY_ACTION 送给 MainActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(MainActivity.PAY_ACTION);
        intent.putExtra("code", String.valueOf(resp.errCode));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
