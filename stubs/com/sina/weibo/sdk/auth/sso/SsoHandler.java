// Stand-in for the Weibo SDK's SsoHandler: no Weibo app, no network. authorize() plays the user
// approving the sign-in and calls onComplete at once with a Bundle (uid, access_token, expires_in,
// phone_num). uid and phoneNum are settable; the token is made from the uid and the app key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public static String uid = "5700000001";
    public static String phoneNum = "13700000001";

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "wbtoken_" + uid + "_" + authInfo.getAppKey());
        values.putString("expires_in", "157679999");
        values.putString("phone_num", phoneNum);
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
