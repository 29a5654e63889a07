/*
 * Drives a login and registration screen: it checks phone and password input, calls the API
 * through DataManager, and turns each response code into a call on the view. It also starts
 * Taobao, Weibo and WeChat authorisation, and builds a ThirdUser from the Taobao or Weibo result
 * that goes through the same oauth login and loginSucceed path as phone login. subscribe must run
 * before weiboOauth and wechatOauth, because it creates mAuthInfo and fetches the WeChat API
 * object. currentThirdPartLogin is shared state: Taobao and Weibo starts set it, result() reads it
 * to route activity results, and loginSucceed reads it to record the third-party type. All network
 * results are observed on the main scheduler, and unsubscribe cancels the subscriptions added to
 * the composite.
 */
package com.yn.oblerex.activity.login.loginReg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.activity.base.inter.IRequest;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.subscriber.ResultTransformer;
import com.yn.oblerex.data.DataManager;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.ThirdUser;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.net.inter.ResponseCode;
import com.yn.oblerex.thirdpart.AccessTokenKeeper;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import rx.Subscription;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class LoginRegPresenter implements LoginRegContract.Presenter, ResponseCode, IRequest {
    @NonNull
    private final LoginRegContract.View view;
    @Nullable
    private Context context;
    @NonNull
    private final DataManager dataProvider;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final CompositeSubscription subscriptions;

    /**
     * Created on each weiboOauth call and kept so that result() can pass the Weibo activity result
     * back to the same handler.
     */
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;

    private static final String SP_KEY_CHANGED = "changed";
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;  //wxapi版本低于此版本不支持发起微信三方登录

    private IWXAPI iwxapi;
    private final int LOGIN_TB = 1;
    private final int LOGIN_WB = 2;
    /**
     * Zero for phone login or when no Taobao or Weibo flow has started, otherwise LOGIN_TB or
     * LOGIN_WB; WeChat login leaves it unchanged.
     */
    private int currentThirdPartLogin = 0;

    LoginRegPresenter(@NonNull LoginRegContract.View view,
                      @NonNull SchedulerProvider schedulerProvider,
                      @NonNull DataManager dataManager,
                      @Nullable Context context) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.dataProvider = dataManager;
        this.context = context;
        // The composite belongs to this presenter; with RxJava once it is unsubscribed it stays
        // so, and later adds are cancelled at once.
        subscriptions = new CompositeSubscription();
    }

    /**
     * Reads the stored first-open flag; only a true value passes the filter, so the guide page
     * opens once and the flag is then cleared to false. This subscription is not added to the
     * composite.
     */
    private void checkFirstOpenApp() {
        dataProvider.getLocalPreferenceStore().getFirst()
                .observeOn(schedulerProvider.getMainScheduler())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean s) {
                        return s;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean firstOpen) {
                        view.toFirstOpenPage();
                        dataProvider.getLocalPreferenceStore().setFirst(false);
                    }
                });
    }

    @Override
    public void attemptLogin(@NonNull String phone, @NonNull String password) {
        // Invalid input returns without any request or message, so the view must give its own
        // feedback for a bad phone number or password length.
        if (StringUtils.isPhoneNumber(phone) && StringUtils.isValidPasswordLength(password)) {
            // The loading state shown here is cleared in onCompleted or onError.
            view.showLoading();
            String deviceId = DeviceUtils.getDeviceId();
            Subscription subscription = dataProvider.getApiService().login(phone, password, deviceId)
                    .observeOn(schedulerProvider.getMainScheduler())
                    .compose(new ResultTransformer<User<UserInfo>>(view, true, false))
                    .subscribe(new Subscriber<CommonData<User<UserInfo>>>() {
                        @Override
                        public void onCompleted() {
                            view.hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideLoading();
                            view.showBugToast();
                            if (context != null) {
                                AppUtils.reportException(context, e);
                            }
                        }

                        @Override
                        public void onNext(CommonData<User<UserInfo>> data) {
                            // Response codes other than the four listed are ignored, and the
                            // loading state is still cleared when the stream completes.
                            switch (data.getRespCode()) {
                                case RESP_SUCCESS:
                                    dataProvider.getLocalPreferenceStore().setThirdPartUser(false);
                                    // Resetting to zero makes loginSucceed skip writing a
                                    // third-party type for a plain phone login.
                                    currentThirdPartLogin = 0;
                                    loginSucceed(data.getData());
                                    break;
                                case RESP_USER_NOT_EXIST:
                                    view.showToast_userNotExist();
                                    break;
                                case RESP_AUTH_ERROR:
                                    view.showToast_authCodeError();
                                    break;
                                case RESP_PWD_ERROR:
                                    view.showToast_passwordError();
                                    break;
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void attemptReg(@NonNull String phone) {
        // Only a valid phone number triggers the check request and the analytics event; otherwise
        // nothing happens.
        if (StringUtils.isPhoneNumber(phone)) {
            view.showLoading();
            Subscription subscription = dataProvider.getApiService().checkRegistered(phone)
                    .observeOn(schedulerProvider.getMainScheduler())
                    .compose(new ResultTransformer<Object>(view, true, false))
                    .subscribe(new Subscriber<CommonData<Object>>() {
                        @Override
                        public void onCompleted() {
                            view.hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideLoading();
                            view.showBugToast();
                            if (context != null) {
                                AppUtils.reportException(context, e);
                            }
                        }

                        @Override
                        public void onNext(CommonData<Object> data) {
                            // RESP_SUCCESS means the phone is already registered, so the user is
                            // told so; RESP_USER_NOT_EXIST lets registration continue to the
                            // password step with the same phone.
                            switch (data.getRespCode()) {
                                case RESP_SUCCESS:
                                    view.alreadyExistPhone(phone);
                                    break;
                                case RESP_USER_NOT_EXIST:
                                    view.toRegSetPwdPage(phone);
                                    break;
                            }
                        }
                    });
            subscriptions.add(subscription);
            if (context != null) {
                MobclickAgent.onEvent(context, "RegPage_Step1_Regist");
            }
        }
    }

    @Override
    public void newIntent(Intent intent) {
        // A missing extra gives 0, which is passed unchanged into the login-succeeded toast.
        float changed = intent.getFloatExtra(SP_KEY_CHANGED, 0);
        toMainPage(changed);
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Request code 17 returning result code 2 carries the changed value back and goes to the
        // main page; any other result code for 17 closes the screen as not complete.
        if (requestCode == 17) {
            if (resultCode == 2) {
                float changed = data.getFloatExtra(SP_KEY_CHANGED, 0);
                toMainPage(changed);
            } else {
                view.closeWithNoComplete();
            }
        } else if (requestCode == 29) {
            // -1 is Activity.RESULT_OK; only then is the user's profile fetched, and getUserInfo's
            // stream clears the loading state.
            if (resultCode == -1) {
                view.showLoading();
                getUserInfo();
            }
        } else {
            // 其余结果交给当前的第三方登录 SDK 处理
            switch (currentThirdPartLogin) {
                case LOGIN_TB:
                    CallbackContext.onActivityResult(requestCode, resultCode, data);
                    break;
                case LOGIN_WB:
                    if (mSsoHandler != null) {
                        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    public void subscribe() {
        // The steps run in this order: guide-page check, Weibo AuthInfo, WeChat API and then the
        // auto-login check; weiboOauth needs mAuthInfo from the second step.
        checkFirstOpenApp();

        if (context != null) {
            // Without a context mAuthInfo stays null, and weiboOauth then builds its SsoHandler
            // with null.
            mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        }

        iwxapi = BaseApplication.getWxApi();

        //自动登录
        Subscription loginCheck = dataProvider.getCacheStore().isLoggedIn()
                .observeOn(schedulerProvider.getMainScheduler())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean s) {
                        return s;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean firstOpen) {
                        // Any Boolean that reaches this action sends the user straight to the main
                        // page.
                        view.toMainPage();
                    }
                });
        subscriptions.add(loginCheck);
    }

    @Override
    public void taobaoOauth() {
        // Set before the login page opens so result() forwards the activity result to
        // CallbackContext and loginSucceed records type 3.
        currentThirdPartLogin = LOGIN_TB;
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // 展现淘宝登陆页面
        alibcLogin.showLogin(view.getActivity(), new MyAliLogin());
        if (context != null) {
            MobclickAgent.onEvent(context, "Taobao_Login");
        }
    }

    @Override
    public void unsubscribe() {
        // Cancels every subscription still in the composite, including ongoing login requests, so
        // their callbacks no longer reach the view.
        subscriptions.unsubscribe();
    }

    @Override
    public void wechatOauth() {
        // With no WeChat API object only the analytics event below fires.
        if (iwxapi != null) {
            if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                view.showLoading();
                // The request asks for the user-info scope; its state and transaction strings go
                // to the WeChat SDK with it.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "oblerex_wechat_sdk";
                req.transaction = "login";

                if (iwxapi != null) {
                    iwxapi.sendReq(req);
                }

            } else {
                // The WeChat API object is fetched again on the old-version branch, so a later
                // call checks the supported version with that new object.
                iwxapi = BaseApplication.getWxApi();
                view.showToast_wechatVersionOld();
            }
        }
        // The analytics event fires whether or not the request was sent.
        if (context != null) {
            MobclickAgent.onEvent(context, "Wechat_Login");
        }
    }

    @Override
    public void weiboOauth() {
        // Set before authorize so result() sends the Weibo activity result to
        // mSsoHandler.authorizeCallBack.
        currentThirdPartLogin = LOGIN_WB;
        mSsoHandler = new SsoHandler(view.getActivity(), mAuthInfo);
        mSsoHandler.authorize(new AuthListener()); // 创建一个接收授权回调的实例类
        if (context != null) {
            MobclickAgent.onEvent(context, "Weibo_Login");
        }
    }

    /**
     * 微博认证授权回调类。
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session ends here with no message and no loading shown.
            if (accessToken.isSessionValid()) {
                // 保存 Token
                if (context != null) {
                    AccessTokenKeeper.writeAccessToken(context, accessToken);
                }
                // Type code 2 matches the value loginSucceed stores for LOGIN_WB; the token and
                // device id go to the server with the Weibo uid.
                ThirdUser thirdUser = new ThirdUser(accessToken.getUid(), 2, accessToken.getPhoneNum(),
                        "", accessToken.getToken(), DeviceUtils.getDeviceId());

                view.showLoading();
                thirdPartLogin(thirdUser);
            }
        }

        @Override
        public void onCancel() {
            view.showToast_authorizeDismiss();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The SDK message is shown to the user as it is, and the stack trace is printed.
            view.showToast("Auth exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private class MyAliLogin implements AlibcLoginCallback {
        @Override
        public void onSuccess() {
            //获取淘宝用户信息
            Session session = AlibcLogin.getInstance().getSession();
            // Type code 3 matches the value loginSucceed stores for LOGIN_TB; the Taobao open id,
            // nick, avatar URL and open sid fill the user.
            ThirdUser thirdUser = new ThirdUser(session.openId, 3, session.nick,
                    session.avatarUrl, session.openSid, DeviceUtils.getDeviceId());
            view.showToast_authorizeSucceed();
            // Unlike the Weibo path, no loading is shown first, but thirdPartLogin's stream still
            // calls hideLoading.
            thirdPartLogin(thirdUser);
        }

        @Override
        public void onFailure(int code, String msg) {
            view.showToast_authorizeFail();
        }
    }

    private void loginSucceed(User<UserInfo> user) {
        // Maps the active flow to a stored type: LOGIN_TB gives 3 and LOGIN_WB gives 2; zero
        // writes nothing and keeps the earlier stored type.
        switch (currentThirdPartLogin) {
            case LOGIN_TB:
                dataProvider.getLocalPreferenceStore().setThirdPartType(3);
                break;
            case LOGIN_WB:
                dataProvider.getLocalPreferenceStore().setThirdPartType(2);
                break;
        }
        // The uid is cached as text and the full user is cached before the profile check, so both
        // are saved even when the user must still fill in base info.
        dataProvider.getCacheStore().saveUid(String.valueOf(user.getUid()));

        dataProvider.getCacheStore().saveUser(user);
        // For example, isComplete 1 with an empty info list still goes to the base-info page; only
        // a complete user with at least one info entry reaches the main page.
        if (user.getIsComplete() == 0 || user.info == null || user.info.size() == 0) {
            view.toSetBaseInfoPage();
        } else {
            // Only the first info entry is cached.
            dataProvider.getCacheStore().saveUserInfo(user.info.get(0));
            toMainPage(user.changed);
        }
    }

    /**
     * The same changed value goes to the success toast in each caller: the server's user.changed,
     * or the value read from an intent extra.
     */
    private void toMainPage(float changed) {
        view.showToast_loginSucceed(changed);
        view.toMainPage();
    }

    /**
     * Shared by Taobao and Weibo; the server call is tagged with whichever flow set
     * currentThirdPartLogin.
     */
    private void thirdPartLogin(@NonNull ThirdUser thirdUser) {
        try {
            Subscription subscription = dataProvider.getApiService().oauthLogin(thirdUser)
                    .observeOn(schedulerProvider.getMainScheduler())
                    .compose(new ResultTransformer<User<UserInfo>>(view, true, false))
                    .subscribe(new Subscriber<CommonData<User<UserInfo>>>() {
                        @Override
                        public void onCompleted() {
                            view.hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideLoading();
                            view.showBugToast();
                            if (context != null) {
                                AppUtils.reportException(context, e);
                            }
                        }

                        @Override
                        public void onNext(CommonData<User<UserInfo>> data) {
                            // Only RESP_SUCCESS is handled; any other code ends silently after
                            // loading is hidden.
                            if (data.getRespCode() == RESP_SUCCESS) {
                                // Marked as a third-party user before loginSucceed, and the phone
                                // login path sets this back to false.
                                dataProvider.getLocalPreferenceStore().setThirdPartUser(true);
                                loginSucceed(data.getData());
                            }
                        }
                    });
            subscriptions.add(subscription);

        } catch (UnsupportedEncodingException e) {
            view.showBugToast();
            if (context != null) {
                AppUtils.reportException(context, e);
            }
        }
    }

    /**
     * Used after request code 29 returns OK; unlike attemptLogin it leaves currentThirdPartLogin
     * as it is, so loginSucceed may still record an earlier Taobao or Weibo type.
     */
    private void getUserInfo() {
        Subscription subscription = dataProvider.getApiService().getUserInfo()
                .observeOn(schedulerProvider.getMainScheduler())
                .compose(new ResultTransformer<User<UserInfo>>(view, true, true))
                .subscribe(new Subscriber<CommonData<User<UserInfo>>>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showBugToast();
                        if (context != null) {
                            AppUtils.reportException(context, e);
                        }
                    }

                    @Override
                    public void onNext(CommonData<User<UserInfo>> data) {
                        // Handles the same four response codes as attemptLogin, and any others are
                        // ignored.
                        switch (data.getRespCode()) {
                            case RESP_SUCCESS:
                                dataProvider.getLocalPreferenceStore().setThirdPartUser(false);
                                loginSucceed(data.getData());
                                break;
                            case RESP_USER_NOT_EXIST:
                                view.showToast_userNotExist();
                                break;
                            case RESP_AUTH_ERROR:
                                view.showToast_authCodeError();
                                break;
                            case RESP_PWD_ERROR:
                                view.showToast_passwordError();
                                break;
                        }
                    }
                });
        subscriptions.add(subscription);
    }
}
