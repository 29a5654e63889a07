/*
 * Compile-time configuration. The isRealEnviroment flag picks the web and API hosts, and the page
 * URLs are built from them by appending paths. Alongside these are the SMS endpoint path, the
 * image host, fixed option labels for body type, skin tone and style, the commission pid and the
 * database name that BaseApplication opens.
 */
package com.yn.oblerex.core;

public class Constants {
    public static final boolean isRealEnviroment = true; // 控制是真实环境还是测试环境

    /**
     * With the flag true, BASE_URL equals REAL_URL and API_URL equals REAL_API_URL; with it false,
     * they equal TEST_URL and TEST_API_URL.
     */
    public static final String BASE_URL = isRealEnviroment ? "http://www.shop.example/" : "http://test.shop.example/";
    public static final String REAL_URL = "http://www.shop.example/";
    public static final String TEST_URL = "http://test.shop.example/";
    public static final String PROTOCOL_URL = BASE_URL + "provision"; // 服务协议

    public static final String API_URL = isRealEnviroment ? "http://api.shop.example/Api/" : TEST_URL + "Api/";
    public static final String TEST_API_URL = TEST_URL + "Api/";
    public static final String REAL_API_URL = "http://api.shop.example/Api/";
    public static final String ABOUT_URL = BASE_URL + "about";
    public static final String APP_URL = BASE_URL + "app";
    public static final String ARTICLES_URL = BASE_URL + "articles?contentOnly=1";
    public static final String SINGLE_URL = BASE_URL + "selected?contentOnly=1";

    public static final String SEND_SMS = "Oauth/sentSmsCode";

    public static final int AVATAR_SIZE = 324; // 用户头像大小

    public static final String IMG_URL = "http://img1.shop.example/"; // 图片根地址

    public static final String[] BODY = new String[]{"瘦", "偏瘦", "精壮", "偏胖", "胖"};
    public static final String[] SKIN = new String[]{"偏白", "正常", "偏黑"};
    public static final String[] STYLE = new String[]{"商务休闲", "英伦绅士", "运动休闲", "街头潮牌", "简约", "文艺", "学院", "日韩", "欧美", "中国风"};

    public static final String TAOKE_PID = "YOUR_TAOKE_PID"; // 阿里百川 佣金

    public static final String DB_NAME = "oblerex_db"; // 数据库名称
}
