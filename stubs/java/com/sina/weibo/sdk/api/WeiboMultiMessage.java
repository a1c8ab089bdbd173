// Stand-in for the Weibo SDK (not served by any registry): the shared message (text, image or web page).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
