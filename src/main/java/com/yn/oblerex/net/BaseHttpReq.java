/*
 * Holds one OkHttpClient that all subclasses share through a static field, plus a per-instance
 * errorCode; initClient must run first, since the client is null until then.
 */
package com.yn.oblerex.net;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

public class BaseHttpReq {
    static OkHttpClient mOkHttpClient = null;

    public static void initClient(Context context) {
        mOkHttpClient = new OkHttpClient();
        //set the cookie manager
        CookieManager cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
        // ACCEPT_ALL stores every cookie the server sends in the PersistentCookieStore built from
        // the context.
        mOkHttpClient.setCookieHandler(cookieManager);
        mOkHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
    }

    protected int errorCode = 0;
}
