package com.telvolio.webapp.modes;

/**
 * 分享数据（Bridge.share 的 JSON）；缺少的字段为空串
 */
public class ShareItem {
    public String title = "";
    public String content = "";
    public String imageurl = "";
    public String targetUrl = "";
    public String platform = "";
    public String callbackMethod = "";

    public ShareItem() {
    }

    public ShareItem(String title, String content, String imageurl, String targetUrl, String callbackMethod) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.callbackMethod = callbackMethod;
    }
}
