/*
 * Receives the WeChat SDK's callbacks: the intent from onCreate or onNewIntent goes to
 * handleIntent, which calls onReq or onResp. A share response only reports the credit and shows a
 * toast. A successful authorization becomes an Observable that turns the code into a ThirdUser
 * through two chained WeChat HTTP calls; login or bind subscribes to it and handles the result on
 * the main thread. The handlers call finish() once the response is handled, the request fails or
 * the stream completes.
 */
package com.yn.oblerex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.DataManager;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.ThirdUser;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.data.local.LegacyPrefsStore;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.CreditEvent;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.thirdpart.WechatAccessToken;
import com.yn.oblerex.thirdpart.WechatUserInfo;
import com.yn.oblerex.thirdpart.WechatUtils;
import com.yn.oblerex.utils.DeviceUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * WeChat calls back here after a SendAuth.Req. The code is exchanged for an access token and the
 * user's profile, then the transaction of the request decides: "login" signs in through oauth2 and
 * returns to LoginRegActivity, "bind" binds the WeChat account to the logged-in user. After a
 * SendMessageToWX.Req, whose transaction is "shareWechat" or "shareWechatMoment" plus the link, a
 * completed share is reported for the share credit.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WECHAT_API_URL = "https://api.weixin.qq.com/";

    /**
     * One Gson instance parses both WeChat JSON replies.
     */
    private final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the intent WeChat started this activity with and calls onReq or
        // onResp on it.
        BaseApplication.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest WeChat callback when the activity is
        // reused.
        setIntent(intent);
        BaseApplication.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share responses are tested first, since they are not SendAuth responses and would
        // otherwise fall into the authorization failure branch below.
        if (resp instanceof SendMessageToWX.Resp) {
            onShareResp(resp);
            return;
        }
        // Cancelled or denied authorizations and other responses end here.
        if (resp.errCode != 0 || !(resp instanceof SendAuth.Resp)) {
            showToast(getString(R.string.authorize_dismiss));
            finish();
            return;
        }
        Observable<ThirdUser> thirdUser = getThirdUser(((SendAuth.Resp) resp).code);
        // The transaction of the SendAuth request picks the flow: only "bind" binds, and any other
        // value, null included, logs in.
        if ("bind".equals(resp.transaction)) {
            bind(thirdUser);
        } else {
            login(thirdUser);
        }
    }

    /**
     * The longer prefix is tested first: "shareWechatMoment" also starts with "shareWechat".
     */
    private void onShareResp(BaseResp resp) {
        // Any non-zero errCode, a cancelled share included, only shows share_fail.
        if (resp.errCode != 0) {
            showToast(getString(R.string.share_fail));
        } else {
            boolean moments = resp.transaction.startsWith("shareWechatMoment");
            String prefix = moments ? "shareWechatMoment" : "shareWechat";
            // The link is what follows the prefix: "shareWechatMoment" + "abc" cuts 17 characters
            // and gives "abc" with DESC_MOMENTS, while "shareWechat" + "abc" cuts 11 and gives
            // "abc" with DESC_WECHAT.
            CreditEvent.share(this, resp.transaction.substring(prefix.length()),
                    moments ? CreditEvent.DESC_MOMENTS : CreditEvent.DESC_WECHAT);
            showToast(getString(R.string.share_succeed));
        }
        finish();
    }

    /**
     * WeChat's own API host, or the backend this build talks to (AppConfig.host).
     */
    private static String wechatApiUrl() {
        return AppConfig.host(WECHAT_API_URL);
    }

    /**
     * code -> access_token + openid -> the user's profile, as a ThirdUser of type 1 (WeChat).
     */
    private Observable<ThirdUser> getThirdUser(String code) {
        // First step: exchanges the authorization code for an access token and openid at
        // sns/oauth2/access_token, passing the app id and secret as parameters.
        return new MyNetReq().request(true, wechatApiUrl() + "sns/oauth2/access_token",
                "appid=" + WechatUtils.APP_ID, "secret=" + WechatUtils.APP_SECRET,
                "code=" + code, "grant_type=authorization_code")
                .flatMap(new Func1<MyNetReq.Response, Observable<ThirdUser>>() {
                    @Override
                    public Observable<ThirdUser> call(MyNetReq.Response response) {
                        // token is final so that the inner map can put token.access_token into the
                        // ThirdUser.
                        final WechatAccessToken token = gson.fromJson(response.result, WechatAccessToken.class);
                        // Second step, run with the first reply: fetches the profile from
                        // sns/userinfo using that token and openid.
                        return new MyNetReq().request(true, wechatApiUrl() + "sns/userinfo",
                                "access_token=" + token.access_token, "openid=" + token.openid)
                                .map(new Func1<MyNetReq.Response, ThirdUser>() {
                                    @Override
                                    public ThirdUser call(MyNetReq.Response response) {
                                        WechatUserInfo info = gson.fromJson(response.result, WechatUserInfo.class);
                                        // The unionid becomes the third-party uid, and 1 is the
                                        // same type value that login stores with setThirdPartType.
                                        // The device token is "" if push registration has not
                                        // stored one yet.
                                        return new ThirdUser(info.unionid, 1, info.nickname, info.headimgurl,
                                                token.access_token, DeviceUtils.getDeviceToken(getApplicationContext()));
                                    }
                                });
                    }
                });
    }

    private void login(Observable<ThirdUser> thirdUser) {
        final DataManager dataManager = new DataManagerImpl();
        thirdUser.flatMap(new Func1<ThirdUser, Observable<ApiResult<User<UserInfo>>>>() {
            @Override
            public Observable<ApiResult<User<UserInfo>>> call(ThirdUser user) {
                try {
                    // oauthLogin can throw UnsupportedEncodingException while it builds the call;
                    // it becomes an error item so that onError handles it like a failed request.
                    return dataManager.getApiService().oauthLogin(user);
                } catch (UnsupportedEncodingException e) {
                    return Observable.error(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResult<User<UserInfo>>>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted comes after onNext, so LoginRegActivity has been started, or
                        // the failure toast shown, before this activity closes.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in either WeChat call, in parsing a reply or in the login
                        // request ends here: it is shown, reported and the activity closes.
                        showToast(getString(R.string.authorize_fail));
                        AppUtils.reportException(getApplicationContext(), e);
                        finish();
                    }

                    @Override
                    public void onNext(ApiResult<User<UserInfo>> result) {
                        // Only a response code of 200 signs in; any other code only shows a toast,
                        // and onCompleted still closes the activity.
                        if (result.getRespCodeOrDefault() == 200) {
                            User<UserInfo> user = result.getPayload();
                            // The uid, the user and, when the profile is complete, its first info
                            // entry are cached before LoginRegActivity is started below.
                            dataManager.getCacheStore().saveUid(String.valueOf(user.getUid()));
                            dataManager.getCacheStore().saveUser(user);
                            if (user.isInfoCompleted()) {
                                dataManager.getCacheStore().saveUserInfo(user.info.get(0));
                            }
                            dataManager.getLocalPreferenceStore().setThirdPartUser(true);
                            dataManager.getLocalPreferenceStore().setThirdPartType(1);

                            // LoginRegActivity.onNewIntent goes on to the main page.
                            Intent intent = new Intent(WXEntryActivity.this, LoginRegActivity.class);
                            // With CLEAR_TOP and SINGLE_TOP, an existing LoginRegActivity is
                            // brought forward with the screens above it closed and gets this
                            // intent in onNewIntent, instead of a new instance being made.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("changed", user.changed);
                            startActivity(intent);
                        } else {
                            showToast(getString(R.string.authorize_fail));
                        }
                    }
                });
    }

    private void bind(Observable<ThirdUser> thirdUser) {
        thirdUser.flatMap(new Func1<ThirdUser, Observable<MyNetReq.Response>>() {
            @Override
            public Observable<MyNetReq.Response> call(ThirdUser user) {
                try {
                    // The bind goes to the legacy API with the WeChat profile as parameters; only
                    // the avatar is URL-encoded, and a null avatar is sent as an empty string.
                    return new MyNetReq().request(false, AppConfig.apiLegacyUrl + "bind/oauth2",
                            "type_uid=" + user.getType_uid(), "type=" + user.getType(),
                            "uname=" + user.getUname(),
                            "avatar=" + URLEncoder.encode(user.getAvatar() == null ? "" : user.getAvatar(), "UTF-8"),
                            "access_token=" + user.getAccess_token(), "device_token=" + user.getDevice_token());
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure becomes an error item, so onError shows bind_fail and
                    // reports it.
                    return Observable.error(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(getString(R.string.bind_fail));
                        AppUtils.reportException(getApplicationContext(), e);
                        finish();
                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        try {
                            // The legacy reply is read as JSON, and only a "code" of 200 counts as
                            // a successful bind.
                            if (new JSONObject(response.result).getInt("code") == 200) {
                                // AccountSafeActivity reads the cached user again on resume.
                                LegacyLocalCache cache = LegacyLocalCache.getInstance();
                                // Marks the cached user of the stored uid as bound to WeChat and
                                // saves it back.
                                BaseUser user = cache.getUser(LegacyPrefsStore.getInstance().getUid());
                                user.setIs_bind_wechat(1);
                                cache.saveUser(user);
                                showToast(getString(R.string.bind_success));
                            } else {
                                showToast(getString(R.string.bind_fail));
                            }
                        } catch (Exception e) {
                            // Catches a reply that is not JSON, a missing "code" and any failure
                            // while updating the cached user.
                            showToast(getString(R.string.bind_fail));
                            AppUtils.reportException(getApplicationContext(), e);
                        }
                    }
                });
    }

    private void showToast(String msg) {
        // Uses the application context, so the toast still shows after this activity has finished.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
