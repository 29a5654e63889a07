/*
 * Holds the WeChat app id and secret. It also creates an IWXAPI for that id and registers the id
 * with WeChat before returning it.
 */
package com.yn.oblerex.thirdpart;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信通讯工具集
 */
public class WechatUtils {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**将应用的AppId注册到微信**/
    public static IWXAPI regToWx(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        // 将应用的AppId注册到微信
        api.registerApp(APP_ID);
        return api;
    }
}
