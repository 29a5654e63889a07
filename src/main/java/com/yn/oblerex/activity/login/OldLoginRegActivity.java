/*
 * Hosts the combined register and phone-login screen: a ViewPager with a register page and a login
 * page, a rotating header image strip, and buttons that start WeChat, Taobao or Weibo
 * authorization. Taobao and Weibo results come back through onActivityResult, routed by
 * currentThirdPartLogin. A successful Weibo or Taobao authorization goes through loginByThirdPart,
 * which posts the third-party identity to the oauth2 endpoint; a 200 code then calls getUserInfo.
 * getUserInfo caches the user, then either opens SetBaseInfoActivity for an incomplete profile or
 * calls afterLogin, which opens OldMainActivity and finishes this screen. The base-class hooks
 * must run in order, because initView uses the carousel that initParams creates.
 */
package com.yn.oblerex.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.TitledPagerAdapter;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.login.tab.LoginTab;
import com.yn.oblerex.activity.login.tab.RegTab;
import com.yn.oblerex.activity.main.OldMainActivity;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.ThirdUser;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.FailCodeException;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.subscriber.GsonDataMapper;
import com.yn.oblerex.thirdpart.AccessTokenKeeper;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.OldBannerCarousel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.f_2;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 注册登录页面
 */
public class OldLoginRegActivity extends OldBaseActivity  {




    ////////////////注册登录显示控件
    private ViewPager vpLog;
    private RegTab regTab;
    private LoginTab loginTab;
    /**
     * Indicator image under the two tabs, moved only through setTranslationX so it follows the
     * pager scroll position.
     */
    private ImageView ivIndicator;

    // top的widthpx
    private int widthTopLayout;


    ////////////////////第三方登录
    ///////////////微信
    // 微信所需
    private IWXAPI iwxapi;
    // 支持微信时间轴分享的最低版本号
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    ///////////////微博
    private AuthInfo mAuthInfo;
    // SSO单点单点登录授权方式
    private SsoHandler mSsoHandler;

    /**
     * Values stored in currentThirdPartLogin, which stays 0 until a Taobao or Weibo button is
     * pressed; they pick the onActivityResult branch and the thirdPartType written after a
     * successful server login.
     */
    private final int LOGIN_TB = 1;
    private final int LOGIN_WB = 2;

    // 当前是哪个第三方登录方式
    private int currentThirdPartLogin = 0;




    /**
     * One dialog shared by every login path; onStop also dismisses it, so a dialog left open by a
     * flow that never answers is closed when the screen leaves view.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set in onStart and read in onStop to measure how long the screen stayed visible.
     */
    private long lStartTime;

    private ImageView ivTopLogo;

    private FrameLayout flTop;


    /**
     * Rotates the three header images; it is started in resume and stopped in pause.
     */
    private OldBannerCarousel imageViewLooper;

    @Override
    public int bindLayout() {
        return R.layout.activity_login_reg;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        // These two calls run before the screen's own setup, each with the current context.
        AppUtils.showFirstOpenIfNeeded(getContext(), 9);
        AppUtils.initLock(getContext());

        // 用于获取用户信息的授权
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");

        // wx
        iwxapi = BaseApplication.getWxApi();

        // static
        weakRefLogin = new WeakReference<>(this);

        // Created once here, so showLoading and dismissLoading are safe to call from any later
        // callback.
        loadingDialog = new LoadingDialog();

        // Must exist before initView, which adds the header images to it.
        imageViewLooper = new OldBannerCarousel(this);
    }

    @Override
    public void initView() {
        ////////////////注册登录
        vpLog = (ViewPager) findViewById(R.id.vp_log);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_log);
        ivIndicator = (ImageView) findViewById(R.id.iv_indicator);
        // Inflate the two tab layouts
        View tabRegView = getLayoutInflater().inflate(R.layout.tab_reg, null);
        View tabLoginView = getLayoutInflater().inflate(R.layout.tab_login, null);
        // Set up the pages
        List<TitledPagerAdapter.Page> pages = new ArrayList<>();
        // Page order matters: index 0 is register and index 1 is phone login, which onPageSelected
        // and alreadyHasThisPhone rely on.
        pages.add(new TitledPagerAdapter.Page(tabRegView, "注册"));
        pages.add(new TitledPagerAdapter.Page(tabLoginView, "手机号登录"));
        TitledPagerAdapter pagerAdapter = new TitledPagerAdapter(pages);
        vpLog.setAdapter(pagerAdapter);
        vpLog.a(new ViewPager.f() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Each page owns half the header width and the indicator is centred in that half;
                // with a 1080px header and a 60px indicator, itemLength is 540, offset is 270 - 30
                // = 240, and fully on page 1 the result is 240 + 1 * 540 = 780. The divisions are
                // integer divisions made before the conversion to float.
                float itemLength = widthTopLayout / 2;
                float offset = widthTopLayout / 4 - ivIndicator.getWidth()/2;
                float offsetX = offset + (i + v) * itemLength;
                ivIndicator.setTranslationX(offsetX);
            }

            @Override
            public void onPageSelected(int i) {
                // Only arriving on the login page (index 1) logs the entry event; the register
                // page is logged once in onCreate.
                if(i == 1)
                    MobclickAgent.onEvent(getContext(), "LoginPage_Enter");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Linking the TabLayout to the pager makes the tabs use the adapter's page titles.
        tabLayout.setupWithViewPager(vpLog);
        // 注册选项卡
        regTab = new RegTab(this, tabRegView);
        // 登录选项卡
        loginTab = new LoginTab(this, tabLoginView);

        ///////////////////////第三方登录
        ImageView ivLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);
        ImageView ivLoginTaobao = (ImageView) findViewById(R.id.iv_login_taobao);
        ImageView ivLoginWeibo = (ImageView) findViewById(R.id.iv_login_weibo);

        ///////////////////////top
        ImageView top_1 = (ImageView) findViewById(R.id.iv_top_1);
        ImageView top_2 = (ImageView) findViewById(R.id.iv_top_2);
        ImageView top_3 = (ImageView) findViewById(R.id.iv_top_3);
        ivTopLogo = (ImageView) findViewById(R.id.iv_top_logo);
        flTop = (FrameLayout) findViewById(R.id.fl_top);

        // Only the first header image starts visible; the carousel fades between the three.
        top_2.setAlpha(0f);
        top_3.setAlpha(0f);
        imageViewLooper.addImage(top_1);
        imageViewLooper.addImage(top_2);
        imageViewLooper.addImage(top_3);

        ivTopLogo.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Layout can report a width of 0 before measuring, so the work waits for a
                        // real width; the listener is removed inside this branch, so it runs once.
                        if (flTop.getWidth() > 0) {
                            widthTopLayout = flTop.getWidth();
                            float widthTop = flTop.getWidth() * 0.2f;
                            ViewGroup.LayoutParams layoutParams = ivTopLogo.getLayoutParams();
                            int originWidth = layoutParams.width;
                            int originHeight = layoutParams.height;
                            layoutParams.width = (int) widthTop;
                            // The logo is set to 20% of the header width and keeps its layout
                            // aspect ratio: with a 1080px header, width is 216, and an original
                            // 100x50 layout gives a height of 216 * 50 / 100 = 108.
                            layoutParams.height = (int) (widthTop * originHeight / originWidth);
                            ivTopLogo.setLayoutParams(layoutParams);
                            ivTopLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Places the indicator where onPageScrolled would put it for page 0,
                            // because no scroll event fires before the first swipe.
                            float offset = widthTopLayout / 4 - ivIndicator.getWidth()/2;
                            ivIndicator.setTranslationX(offset);
                        }
                    }
                }
        );

        ivLoginWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatOauth();
            }
        });
        ivLoginTaobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taobaoOauth();
            }
        });
        ivLoginWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weiboOauth();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // A user who is already logged in skips this screen entirely.
        checkIfAlreadyLogin();
    }

    @Override
    public void destroy() {
        //////////////关闭注册登录
        regTab.onDestroy();
        loginTab.onDestroy();

    }

    @Override
    public void pause() {
        //////////////暂停注册登录
        regTab.onPause();
        loginTab.onPause();

        // stop autoscroll
        imageViewLooper.stop();

    }

    @Override
    public void resume() {
        //////////////重新打开注册登录
        regTab.onResume();
        loginTab.onResume();

        // start autoscroll
        imageViewLooper.start3();
    }

    // 检查是否已经登录过
    private void checkIfAlreadyLogin() {
        // Login state is read from the shared preferences held by the base class.
        if (AppUtils.isLoggedIn(pref)) {// 已经登录
            startActivity(new Intent(getContext(), OldMainActivity.class));
            finish();
        }
    }

    /**
     * Sends a WeChat authorization request after a version check; the loading dialog is shown
     * before sending, and the click is always logged, even when no WeChat API object is available.
     */
    private void wechatOauth() {
        // 有可能null
        if (iwxapi != null) {
            // 检查version
            if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                // dialogShow
                showLoading();
                // 使用标准的sdk
                SendAuth.Req req = new SendAuth.Req();
                // Asks WeChat for permission to read the user's profile; state and transaction
                // travel with the request.
                req.scope = "snsapi_userinfo";
                req.state = "oblerex_wechat_sdk";// 区分应用场景标示
                req.transaction = "login";
                if (iwxapi != null) {
                    iwxapi.sendReq(req);
                }
            } else {
                // The API object is fetched again so that a later click uses a fresh instance
                // after the user updates WeChat.
                iwxapi = BaseApplication.getWxApi();
                showToast(getResources().getString(R.string.wechat_version_old));
            }
        }
        MobclickAgent.onEvent(getContext(), "Wechat_Login");
    }

    // 微博SsoHandler授权
    private void weiboOauth() {
        // Set before authorizing so that onActivityResult forwards the returned result to
        // mSsoHandler.
        currentThirdPartLogin = LOGIN_WB;
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
        MobclickAgent.onEvent(getContext(), "Weibo_Login");
    }

    // 淘宝手机登录 手淘app
    private void taobaoOauth() {
        // Set before showing the Taobao login page so that onActivityResult forwards results to
        // the Alibaba callback context.
        currentThirdPartLogin = LOGIN_TB;
        // 使用alibcsdk 直接显示登录页面
        AlibcLogin.getInstance().showLogin(this, new MyTBLoginCallback(this));
        MobclickAgent.onEvent(getContext(), "Taobao_Login");

    }

    /**
     * Returns null before initParams has run or after the activity has been garbage collected.
     */
    public static OldLoginRegActivity instance() {
        if (weakRefLogin != null)
            return weakRefLogin.get();
        else
            return null;
    }

    /**
     * Static but weak, so holding it does not keep a finished activity in memory.
     */
    private static WeakReference<OldLoginRegActivity> weakRefLogin;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used by getUserInfo when it opens SetBaseInfoActivity; result 2
        // carries the float extra "changed" on to afterLogin, and any other result sets result 8
        // and closes this screen.
        if (requestCode == 17) {
            if (resultCode == 2) {
                afterLogin(data.getFloatExtra("changed", 0));
            } else {
                setResult(8);
                finish();
            }
        }
        else if (requestCode == 29) {
            // On request 29 with RESULT_OK, the current user is fetched again; other results from
            // it are ignored.
            if (resultCode == RESULT_OK) {
                showLoading();
                getUserInfo();
            }
        } else {
            /////////////////其它两种第三方登录回调
            switch (currentThirdPartLogin) {
                // Any other request code goes to whichever third-party flow was started last; with
                // neither started, the result is dropped.
                case LOGIN_TB:
                    CallbackContext.onActivityResult(requestCode, resultCode, data);
                    break;
                case LOGIN_WB:
                    if (mSsoHandler != null)
                        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate builds the views, or the translucent
        // status bar style would not take effect.
        setTheme(R.style.AppTheme_TranslucentStatusBar);
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getContext(), "RegPage_Enter");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start so that the stay time counts only the latest visible period.
        lStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissLoading();

        // Whole seconds, truncated: a 95,400 ms stay logs 95. The event is sent with an empty
        // attribute map.
        long duration = (System.currentTimeMillis() - lStartTime) / 1000L;
        HashMap<String, String> map = new HashMap<>();
        MobclickAgent.onEventValue(getContext(), "Login_Activity_Stay", map, (int) duration);
    }

    ////////////////////////////////////显示相关

    public void showLoading() {
        loadingDialog.show(getContext());
    }

    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Called when registration finds the phone already in use: it scrolls smoothly to the login
     * page (index 1) and fills in the number.
     */
    public void alreadyHasThisPhone(String phone) {
        // 已经存在，转为登录tab， 写入手机号
        vpLog.setCurrentItem(1, true);
        loginTab.writePhoneNumber(phone);
    }

    /**
     * A positive changed value adds a score line cast to int (5.7 shows 5); zero or less shows
     * only the login message. Either way the main screen opens and this activity finishes.
     */
    public void afterLogin(float changed)  {
        // 跳转mainactivity
        if (changed > 0)
            showToast(getResources().getString(R.string.after_login),
                    getResources().getString(R.string.toast_score_prefix)
                            + (int) changed
                            + getResources().getString(R.string.toast_score_suffix));
        else
            showToast(getResources().getString(R.string.after_login));
        startActivity(new Intent(getContext(), OldMainActivity.class));
        finish();
    }

    // tab命名空间
    public static abstract class BaseTab {

        /**
         * onInit runs inside this constructor, before any subclass constructor body or field
         * initializer, so an onInit override must not depend on fields the subclass sets itself.
         */
        protected BaseTab(OldLoginRegActivity activity, View contentView) {
            this.activity = activity;
            this.view = contentView;

            // Load the data, etc..
            onInit();
        }

        // 活动
        private OldLoginRegActivity activity;
        /***
         * 由Page使用此字段来管理里控件
         */
        private View view;

        /***
         * 由Page使用初始化控制，动作，从一些活动生命周期调用方法
         */
        public abstract void onInit();

        /***
         * @see Activity#onResume()
         */
        public void onResume() {

        }

        /***
         * @see Activity#onPause()
         */
        public void onPause() {

        }

        /***
         * @see Activity#onDestroy()
         */
        public void onDestroy() {
        }

        public OldLoginRegActivity getActivity() {
            return activity;
        }

        /***
         * 返回该页面的内容视图。
         */
        public View getContentView() {
            return view;
        }
    }


    //////当前登录用户获取

    public void getUserInfo() {
        // Loads the logged-in user from the legacy API: the first Func1 passes on only responses
        // with errCode 0, the body is mapped to User<UserInfo>, the second Func1 caches it, and
        // the subscriber picks the next screen.
        Subscription subscription = new MyNetReq()
                .request(
                        true,
                        AppConfig.apiLegacyUrl + "user/info")
                .a(AndroidSchedulers.mainThread())
                .b(AndroidSchedulers.mainThread())
                .b(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        // A nonzero errCode is used directly as an index into the request_error
                        // string array to choose the message shown.
                        if (response.errCode != 0) {
                            String[] errArray = getResources().getStringArray(R.array.request_error);
                            showToast(errArray[response.errCode]);
                        }
                        return response.errCode == 0;
                    }
                })
                .a(new GsonDataMapper<CommonData<User<UserInfo>>>(new TypeToken<CommonData<User<UserInfo>>>() {}))
                .d(new Func1<User<UserInfo>, User<UserInfo>>() {
                    @Override
                    public User<UserInfo> call(User<UserInfo> userInfoUser) {
                        // The user is cached and its uid stored as the local token before any
                        // screen decision, so both are saved even if the profile is incomplete.
                        LegacyLocalCache.getInstance().saveUser(userInfoUser);
                        // userid write
                        AppUtils.saveLocalToken(pref, "" + userInfoUser.getUid());
                        loginedUser = userInfoUser;
                        // 保存info
                        if (userInfoUser.getIsComplete() != 0 && userInfoUser.info != null && userInfoUser.info.size() > 0) {
                            // Only the first info entry is cached, and only for a complete profile
                            // with a non-empty list.
                            UserInfo userInfo = userInfoUser.info.get(0);
                            LegacyLocalCache.getInstance().saveUserInfo(userInfo);
                        }
                        return userInfoUser;
                    }
                })
                .b(new f_2<User<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        // A FailCodeException gets no toast or report here; every other error
                        // shows a generic failure and is reported.
                        if (!(e instanceof FailCodeException)) {
                            showToast(getResources().getString(R.string.get_userinfo_fail));
                            AppUtils.reportException(getContext(), e);
                        }
                    }

                    @Override
                    public void onNext(User<UserInfo> userInfoUser) {
                        // An incomplete profile opens SetBaseInfoActivity with request 17; a
                        // complete profile with an empty or null info list leads nowhere and
                        // leaves the user on this screen.
                        if (userInfoUser.getIsComplete() == 0) {// 需要添加基础信息
                            startActivityForResult(new Intent(getContext(), SetBaseInfoActivity.class), 17);
                        } else if (userInfoUser.info != null && userInfoUser.info.size() > 0) {
                            afterLogin(userInfoUser.changed);
                        }
                    }
                });
        // Kept in the base class's composite subscription alongside the other requests started
        // here.
        subscriptions.a(subscription);
    }

    public CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    // weibo auth listener微博鉴权回调
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session ends silently: no toast and no server call.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(OldLoginRegActivity.this, mAccessToken);
                // 向服务器发送注册请求
                ThirdUser thirdUser = new ThirdUser(mAccessToken.getUid(),
                        2,
                        mAccessToken.getPhoneNum(),
                        "",
                        mAccessToken.getToken(),
                        DeviceUtils.getDeviceToken(OldLoginRegActivity.this));
                // Weibo supplies no avatar, so an empty string is passed and encoding it cannot
                // fail; type 2 matches the thirdPartType stored for Weibo.
                loginByThirdPart(thirdUser, true);
            }
        }

        @Override
        public void onCancel() {
            showToast(getResources().getString(R.string.authorize_dismiss));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            showToast("Auth exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registers or logs in a third-party identity on the server; showDialog is true for Weibo and
     * false for Taobao, but both completion and error dismiss the shared dialog either way.
     */
    private void loginByThirdPart(final ThirdUser thirdUser, boolean showDialog) {
        try {
            if (showDialog) {
                showLoading();
            }
            // The avatar is the only URL-encoded field, since it is a URL itself; if UTF-8
            // encoding throws, the catch below only prints the trace and no request is sent.
            Subscription subscription = new MyNetReq()
                    .request(
                            false,
                            AppConfig.apiLegacyUrl + "oauth2",
                            "type_uid=" + thirdUser.getType_uid(),
                            "type=" + thirdUser.getType(),
                            "uname=" + thirdUser.getUname(),
                            "avatar=" + URLEncoder.encode(thirdUser.getAvatar(), "UTF-8"),
                            "access_token=" + thirdUser.getAccess_token(),
                            "device_token=" + thirdUser.getDevice_token()
                    )
                    .a(AndroidSchedulers.mainThread())
                    .b(AndroidSchedulers.mainThread())
                    .b(new Func1<MyNetReq.Response, Boolean>() {
                        @Override
                        public Boolean call(MyNetReq.Response response) {
                            // Same errCode check as in getUserInfo: nonzero codes show a message
                            // and stop the response here.
                            if (response.errCode != 0) {
                                String[] errArray = getResources().getStringArray(R.array.request_error);
                                showToast(errArray[response.errCode]);
                            }
                            return response.errCode == 0;
                        }
                    })
                    .b(new f_2<MyNetReq.Response>() {
                        @Override
                        public void onCompleted() {
                            // The dialog is dismissed on completion or error.
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.app_bug));
                        }

                        @Override
                        public void onNext(MyNetReq.Response response) {
                            // avatar为null时置为空字符串
                            if (thirdUser.getAvatar() == null)
                                thirdUser.setAvatar("");

                            try {
                                // The body is parsed again as JSON, because a zero errCode still
                                // needs the server's own code field to be 200.
                                JSONObject rootObj = new JSONObject(response.result);
                                // Any other code ends the flow without a message; JSON errors are
                                // caught below, shown as a generic error and reported.
                                if (rootObj.getInt("code") == 200) {
                                    // 写入第三方登录标记
                                    pref.edit().putBoolean("thirdPartUser", true).apply();
                                    // 哪个第三方登录
                                    if (currentThirdPartLogin == LOGIN_TB) {
                                        // Stored types match the type passed into ThirdUser: 3 for
                                        // Taobao and 2 for Weibo.
                                        pref.edit().putInt("thirdPartType", 3).apply();
                                    } else if (currentThirdPartLogin == LOGIN_WB) {
                                        pref.edit().putInt("thirdPartType", 2).apply();
                                    }
                                    // 接着获取用户信息
                                    getUserInfo();
                                }
                            } catch (Exception e) {
                                showToast(getResources().getString(R.string.app_bug));
                                AppUtils.reportException(getContext(), e);
                            }
                        }
                    });
            // Tracked like getUserInfo so that it shares the base class's subscription handling.
            subscriptions.a(subscription);
        } catch (UnsupportedEncodingException e) {
            // Only URLEncoder can throw this checked exception here.
            e.printStackTrace();
        }

    }

    // 淘宝登录回调
    private static class MyTBLoginCallback implements AlibcLoginCallback {
        /**
         * A weak reference lets the Taobao SDK hold this callback without keeping a closed
         * activity alive; each method checks it for null first.
         */
        private WeakReference<OldLoginRegActivity> weakRefLogin;

        private MyTBLoginCallback(OldLoginRegActivity activity) {
            weakRefLogin = new WeakReference<>(activity);
        }

        //授权失败
        @Override
        public void onFailure(int code, String msg) {
            // The failure code and message are not shown; the user sees only the generic
            // authorization-failed text.
            if (weakRefLogin.get() != null) {
                weakRefLogin.get().showToast(weakRefLogin.get().getResources().getString(R.string.authorize_fail));
            }

        }

        //授权成功
        @Override
        public void onSuccess() {
            if (weakRefLogin.get() != null) {
                weakRefLogin.get().onTBLoginCallbackSuccess(AlibcLogin.getInstance().getSession());
            }
        }
    }

    private void onTBLoginCallbackSuccess(Session session) {

        // The session's openId, nick, avatarUrl and openSid become the uid, name, avatar and
        // access token, with type 3 for Taobao.
        ThirdUser thirdUser = new ThirdUser(session.openId, 3,
                session.nick, session.avatarUrl, session.openSid,
                DeviceUtils.getDeviceToken(getContext()));
        Log.i("testInfo", thirdUser.toString());
        // The success toast appears before the server call, so it confirms only Taobao
        // authorization, not the app login.
        showToast(getResources().getString(R.string.authorize_success));
        // 向服务器发送注册请求
        loginByThirdPart(thirdUser, false);
    }


}
