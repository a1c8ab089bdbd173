/*
 * Reports the outcome of a Weibo share: onResponse logs the error code and message, then sends a
 * local broadcast with action "weibo_share_callback" carrying errCode as the int extra "code".
 */
package com.dorviria.weimo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 类描述：微博分享结果回调，以本地广播发出结果码
 */
public class WeiboResponse implements IWeiboHandler.Response {
    /**
     * Used only to reach LocalBroadcastManager.
     */
    private Context context;

    public WeiboResponse(Context context){
        this.context = context;
    }
    @Override
    public void onResponse(BaseResponse baseResponse) {
        Log.e("weibo",baseResponse.errCode+" == "+baseResponse.errMsg);
        Intent intent = new Intent();
        intent.setAction("weibo_share_callback");
        intent.putExtra("code",baseResponse.errCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
