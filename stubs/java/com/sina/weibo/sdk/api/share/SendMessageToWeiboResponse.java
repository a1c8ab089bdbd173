// Stand-in for the Weibo SDK (not served by any registry): a share answer read from the answer Intent's extras.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class SendMessageToWeiboResponse extends BaseResponse {
    public SendMessageToWeiboResponse(Bundle extras) {
        errCode = extras.getInt(WeiboShareSDK.EXTRA_ERRCODE);
        errMsg = extras.getString(WeiboShareSDK.EXTRA_ERRMSG);
        transaction = extras.getString("_weibo_transaction");
    }
}
