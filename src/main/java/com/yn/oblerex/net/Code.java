/*
 * Numeric return codes: 200 for success and 5001 for an OAuth access error.
 */
package com.yn.oblerex.net;

/**
 * 返回码
 */
public class Code {

    public static final int SUCCESS = 200;

    public static final int OAUTH_ACCESS_ERROR = 5001;
}
