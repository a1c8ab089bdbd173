// Stand-in for the Weibo SDK (not served by any registry): a sign-in or share failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
