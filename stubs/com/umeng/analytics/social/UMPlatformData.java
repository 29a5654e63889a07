// Stand-in for the Umeng analytics SDK's UMPlatformData: the platform and user id of a social
// event, handed to MobclickAgent.onSocialEvent (which keeps nothing).
package com.umeng.analytics.social;

public class UMPlatformData {

    public enum UMedia {
        SINA_WEIBO, TENCENT_QQ, WEIXIN_FRIENDS, WEIXIN_CIRCLE
    }

    public UMPlatformData(UMedia media, String usid) {
    }
}
