// Stand-in for the UT analytics SDK's request signing: keeps the app key and secret; signs nothing.
package com.ut.mini.core.sign;

public class UTBaseRequestAuthentication {
    public final String appKey;
    public final String appSecret;

    public UTBaseRequestAuthentication(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
