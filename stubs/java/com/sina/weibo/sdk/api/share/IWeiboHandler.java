// Stand-in for the Weibo SDK (not served by any registry): receivers of the Weibo app's requests and answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Request {
        void onRequest(BaseRequest request);
    }

    interface Response {
        void onResponse(BaseResponse response);
    }
}
