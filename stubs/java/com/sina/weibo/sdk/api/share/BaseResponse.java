// Stand-in for the Weibo SDK (not served by any registry): the Weibo app's answer (0 done, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
