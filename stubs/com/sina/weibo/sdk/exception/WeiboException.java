// Stand-in for the Weibo SDK's WeiboException: the failure a Weibo sign-in reports (the stand-in
// reports none).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
