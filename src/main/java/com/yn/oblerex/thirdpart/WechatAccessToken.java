/*
 * Plain data holder whose public fields mirror the keys of the WeChat access-token response. Its
 * toString prints every field, for logging.
 */
package com.yn.oblerex.thirdpart;

//用于接收从微信服务器返回的access_token等跟用户无关的信息
public class WechatAccessToken {
    public String access_token;
    public int expires_in; //有效期
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    @Override
    public String toString() {
        return "WechatAccessToken{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
