/*
 * Holds the QQ application id as a mutable static string.
 */
package com.yn.oblerex.thirdpart;

/**
 * 腾讯（QQ）通讯工具集
 */
public class MyTencentUtils {
    public static String APP_ID = "YOUR_QQ_APP_ID";
}
