/*
 * Plain data holder whose public fields mirror the keys of the WeChat user-info response.
 */
package com.yn.oblerex.thirdpart;

//用于接收从微信服务器返回的用户信息
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public int sex; //1为男性，2为女性
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;
}
