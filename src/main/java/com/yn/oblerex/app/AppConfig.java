/*
 * Holds the backend base URLs and the fixed profile option lists. Each base URL passes through
 * host, so the oblerex.backend system property overrides both the live and the test address.
 */
package com.yn.oblerex.app;

public final class AppConfig {
    /**
     * Declared before the URL fields so it is already true when their static initializers run.
     */
    static boolean online = true;
    public static String webBaseUrl = host(online ? "https://www.weardaily.example/" : "https://test.weardaily.example/");
    public static String apiBaseUrl = host(online ? "https://api.weardaily.example/" : "https://test.weardaily.example/") + "Api/";
    public static String apiLegacyUrl = host(online ? "https://api.weardaily.example/" : "https://test.weardaily.example/") + "api/";
    /**
     * These two are computed once at class load from webBaseUrl, so later setOnline calls do not
     * change them.
     */
    public static final String appUrl = webBaseUrl + "app";
    public static final String articlesUrl = webBaseUrl + "articles?contentOnly=1";
    public static final String[] bodyTypes = {"瘦", "偏瘦", "精壮", "偏胖", "胖"};
    public static final String[] skinTones = {"偏白", "正常", "偏黑"};
    public static final String[] styles = {"商务休闲", "英伦绅士", "运动休闲", "街头潮牌", "简约", "文艺", "学院", "日韩", "欧美", "中国风"};

    /**
     * Recomputes only the three mutable base URLs; code that copied a URL earlier keeps its old
     * value.
     */
    public static void setOnline(boolean online) {
        AppConfig.online = online;
        webBaseUrl = host(online ? "https://www.weardaily.example/" : "https://test.weardaily.example/");
        apiBaseUrl = host(online ? "https://api.weardaily.example/" : "https://test.weardaily.example/") + "Api/";
        apiLegacyUrl = host(online ? "https://api.weardaily.example/" : "https://test.weardaily.example/") + "api/";
    }

    /**
     * The backend this build talks to: the system property oblerex.backend when set, else url.
     */
    public static String host(String url) {
        return System.getProperty("oblerex.backend", url);
    }
}
