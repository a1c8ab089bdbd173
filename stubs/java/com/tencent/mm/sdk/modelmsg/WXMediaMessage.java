// Stand-in for the old WeChat SDK (not served by any registry): the shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** What the message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
