package com.yn.oblerex.data.bean;

/**
 * The config object of a prepay answer; nothing reads its fields.
 */
public class WxPrepayConfig {
}
