/*
 * Integer codes for server response status: 200 marks success, and the 4000-range and 5001 values
 * mark kinds of failure.
 */
package com.yn.oblerex.net.inter;

public interface ResponseCode {
    public static final int RESP_SUCCESS = 200; //请求成功
    public static final int RESP_FAIL = 4000; //失败
    public static final int RESP_AUTH_ERROR = 4001; //授权验证失败
    public static final int RESP_PWD_ERROR = 4002; //用户名或密码错误
    public static final int RESP_OAUTH_ACCESS_ERROR = 5001; //授权验证失败

    /**
     * Shares the value 4000 with RESP_FAIL, so a comparison against either constant matches both.
     */
    public static final int RESP_USER_NOT_EXIST = 4000; //用户不存在
}
