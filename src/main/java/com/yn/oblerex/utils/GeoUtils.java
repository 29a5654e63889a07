/*
 * Holds only a private constructor and a static instance field left null.
 */
package com.yn.oblerex.utils;

/**
 * 地图工具类
 */
public class GeoUtils {
    public static GeoUtils geoUtils = null;

    private GeoUtils() {

    }
}
