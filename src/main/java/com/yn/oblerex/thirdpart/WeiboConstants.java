package com.yn.oblerex.thirdpart;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * The Weibo share API, made once by the first screen that shares to Weibo.
 */
public class WeiboConstants {
    public static IWeiboShareAPI mWeiboShareAPI;
}
