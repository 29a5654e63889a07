package com.yn.oblerex.app;

/**
 * Image paths in the JSON may be relative to the image host.
 */
public class ImageUrls {

    public static String resolve(String url) {
        return url.startsWith("http") ? url : AppConfig.host("https://img2.cdn.example/") + url;
    }
}
