/*
 * Builds the backend requests for login, user, city, collocation, article and collect calls. Each
 * method makes a fresh MyNetReq and passes it the endpoint URL and key=value parameters. It then
 * composes a ResponseParser typed to the expected CommonData payload. Subscribers receive an
 * ApiResult whose code separates a parsed answer from a client-side failure. A body that does not
 * parse ends the stream with onError instead of emitting.
 */
package com.yn.oblerex.data.remote;

import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.Article;
import com.yn.oblerex.data.bean.Changed;
import com.yn.oblerex.data.bean.CollocationDetails;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.PageData;
import com.yn.oblerex.data.bean.ThirdUser;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.db.City;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.subscriber.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import rx.Observable;

/**
 * The backend calls the presenters make. Each answer arrives parsed, on the io thread.
 */
public class ApiService {

    /**
     * Parameters are plain concatenated key=value strings; login and oauthLogin go to
     * apiLegacyUrl, checkRegistered to apiBaseUrl.
     */
    public Observable<ApiResult<User<UserInfo>>> login(String phone, String password, String deviceId) {
        return new MyNetReq().request(false, AppConfig.apiLegacyUrl + "login",
                "cellphone=" + phone, "password=" + password, "device_token=" + deviceId)
                .compose(new ResponseParser<User<UserInfo>>(new TypeToken<CommonData<User<UserInfo>>>() {
                }));
    }

    /**
     * data is typed Object, so Gson fills it with whatever JSON shape arrives, such as a map, a
     * list, a number or a string.
     */
    public Observable<ApiResult<Object>> checkRegistered(String phone) {
        return new MyNetReq().request(false, AppConfig.apiBaseUrl + "Oauth/isRegisterCellphone/", "cellphone=" + phone)
                .compose(new ResponseParser<Object>(new TypeToken<CommonData<Object>>() {
                }));
    }

    /**
     * Only avatar goes through URLEncoder with UTF-8, which is where the throws clause comes from;
     * the other ThirdUser fields are concatenated unchanged. A null avatar makes URLEncoder.encode
     * throw NullPointerException before any request is built.
     */
    public Observable<ApiResult<User<UserInfo>>> oauthLogin(ThirdUser thirdUser) throws UnsupportedEncodingException {
        return new MyNetReq().request(false, AppConfig.apiLegacyUrl + "oauth2",
                "type_uid=" + thirdUser.getType_uid(),
                "type=" + thirdUser.getType(),
                "uname=" + thirdUser.getUname(),
                "avatar=" + URLEncoder.encode(thirdUser.getAvatar(), "UTF-8"),
                "access_token=" + thirdUser.getAccess_token(),
                "device_token=" + thirdUser.getDevice_token())
                .compose(new ResponseParser<User<UserInfo>>(new TypeToken<CommonData<User<UserInfo>>>() {
                }));
    }

    public Observable<ApiResult<User<UserInfo>>> getUserInfo() {
        return new MyNetReq().request(true, AppConfig.apiLegacyUrl + "user/info")
                .compose(new ResponseParser<User<UserInfo>>(new TypeToken<CommonData<User<UserInfo>>>() {
                }));
    }

    public Observable<ApiResult<List<City>>> getCityList() {
        return new MyNetReq().request(true, AppConfig.apiLegacyUrl + "cities")
                .compose(new ResponseParser<List<City>>(new TypeToken<CommonData<List<City>>>() {
                }));
    }

    /**
     * cityId is appended as a decimal long, so 101 becomes city_id=101.
     */
    public Observable<ApiResult<Object>> updateCity(long cityId) {
        return new MyNetReq().request(false, AppConfig.apiLegacyUrl + "user/city", "city_id=" + cityId)
                .compose(new ResponseParser<Object>(new TypeToken<CommonData<Object>>() {
                }));
    }

    /**
     * Doubles use Java's string form: lat 31.2 and lng 121.5 are sent as lat=31.2 and lng=121.5,
     * while values below 0.001 would appear in exponent form, such as 1.0E-4.
     */
    public Observable<ApiResult<String>> locateCity(double lat, double lng) {
        return new MyNetReq().request(true, AppConfig.apiLegacyUrl + "city/locate", "lat=" + lat, "lng=" + lng)
                .compose(new ResponseParser<String>(new TypeToken<CommonData<String>>() {
                }));
    }

    public Observable<ApiResult<CollocationDetails>> getCollocationDetails(String collocationId) {
        return new MyNetReq().request(true, AppConfig.apiLegacyUrl + "collocation/detail/" + collocationId)
                .compose(new ResponseParser<CollocationDetails>(new TypeToken<CommonData<CollocationDetails>>() {
                }));
    }

    /**
     * like picks the endpoint: true calls User/collectCollocation and false calls
     * User/unCollectCollocation. Both send the same collocation_id parameter and expect a Changed
     * payload.
     */
    public Observable<ApiResult<Changed>> collectCollocation(String collocationId, boolean like) {
        return new MyNetReq().request(false, AppConfig.apiBaseUrl + (like ? "User/collectCollocation" : "User/unCollectCollocation"),
                "collocation_id=" + collocationId)
                .compose(new ResponseParser<Changed>(new TypeToken<CommonData<Changed>>() {
                }));
    }

    /**
     * label may be null: then every article is listed.
     */
    public Observable<ApiResult<PageData<Article>>> getArticles(String label, int page) {
        // Example: label null and page 2 sends only page=2, while label "x" and page 1 sends
        // page=1 and label=x.
        MyNetReq req = new MyNetReq();
        String url = AppConfig.apiBaseUrl + "articles";
        return (label == null ? req.request(true, url, "page=" + page) : req.request(true, url, "page=" + page, "label=" + label))
                .compose(new ResponseParser<PageData<Article>>(new TypeToken<CommonData<PageData<Article>>>() {
                }));
    }

    /**
     * isDo chooses User/collectItem or User/unCollectItem, the same way like does in
     * collectCollocation.
     */
    public Observable<ApiResult<Changed>> collect(String itemTbid, boolean isDo) {
        return new MyNetReq().request(false, AppConfig.apiBaseUrl + (isDo ? "User/collectItem" : "User/unCollectItem"),
                "item_tbid=" + itemTbid)
                .compose(new ResponseParser<Changed>(new TypeToken<CommonData<Changed>>() {
                }));
    }
}
