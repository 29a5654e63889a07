/*
 * Integer codes for the outcome of a network request: success, no network access, or timeout.
 */
package com.yn.oblerex.net.inter;

public interface NetStatusCode {
    //请求操作失败：没网
    public static final int NET_NO_ACCESS = 1;
    //请求操作成功：
    public static final int NET_SUCCESS = 0;
    //请求时间超时
    public static final int NET_TIME_OUT = 2;
}
