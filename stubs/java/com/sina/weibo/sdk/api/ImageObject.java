// Stand-in for the Weibo SDK (not served by any registry): a shared image file.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
