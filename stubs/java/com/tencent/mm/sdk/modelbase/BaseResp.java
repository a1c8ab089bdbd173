// Stand-in for the old WeChat SDK (not served by any registry): WeChat's answer (0 done, -2 cancelled, other errors).
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
    public int errCode;
    public String errStr;
    public String transaction;
}
