/*
 * Runs the sign-in screen: a two-step phone registration inside a ViewFlipper, a phone login panel
 * inflated from a ViewStub on first use with password and SMS-code tabs, and three third-party
 * login buttons. Every path that the server accepts ends in getUserInfo, which stores the user and
 * then either opens the profile screen with request code 17 or calls afterLogin, which sets result
 * 2 and finishes. TextWatchers re-check the inputs on every keystroke and enable a button only
 * when StringUtils accepts the fields it needs. LogoMarginState tracks which screen is shown and
 * whether the soft keyboard is up, and moves the logo to match. A static reference, set in
 * initParms and cleared on login or destroy, exposes the live instance through instance().
 */
package com.yn.oblerex.activity.login;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.google.gson.Gson;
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
import com.yn.oblerex.adapter.SampleWithTitlePagerAdapter;
import com.yn.oblerex.bean.CommonResponse;
import com.yn.oblerex.bean.ThirdUser;
import com.yn.oblerex.bean.User;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.BaseApplication;
import com.yn.oblerex.core.LoadingDialog;
import com.yn.oblerex.core.Method;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.UserInfo;
import com.yn.oblerex.net.MyHttpRequest;
import com.yn.oblerex.thirdpart.AccessTokenKeeper;
import com.yn.oblerex.utils.PhoneUtils;
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.view.SoftKeyboardLsnedRelativeLayout;
import com.yn.oblerex.view.TimeCount;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面:
 * 首页:
 *      头像
 *      手机号输入框 注册按钮 手机号登录
 * 注册步骤1:
 *      头像变小
 *      错误提示       EditText TextWatcher
 * 注册成功:
 * 设置个人信息:
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivLogo;//头像
    /**
     * Holds the current screen-and-keyboard state. Every view switch in this class goes through
     * switchState so the keyboard show and hide handlers can map each state to its keyboard twin
     * and back.
     */
    private LogoMarginState logoMarginState;//父容器状态
    private SoftKeyboardLsnedRelativeLayout layoutNotFirstOpen;//首页注册登录界面,监听软键盘
    private LinearLayout llLogin, llLoginSyn, llProtocol;//首页注册登录界面，整体布局
    private ImageButton btnLoginByWechat, btnLoginByTaobao, btnLoginByWeibo;//首页,淘宝,微信,微博登录键
    private Button btnReg, btnRegOk, btnSendSms;//注册: 点击注册 -> 点击发送验证码 -> 点击完成注册
    private EditText etPassword;//注册: 密码
    private EditText etValidateCode;//注册: 验证码
    private TextView tvLoginByPhone, tvPhoneHidden, tvProtocol;//首页，手机+验证码登录键
    private EditText etMobile;//注册: 手机号
    private Oauth2AccessToken mAccessToken;//第三方登录
    private IWXAPI iwxapi;//微信SDK
    private SsoHandler mSsoHandler;//微博SDK
    private AuthInfo mAuthInfo;
    /**
     * Set in initParms and read by instance(). afterLogin clears it, and destroy clears it only if
     * it still points at this activity, so a newer instance is not wiped.
     */
    private static LoginActivity loginActivity;
    /**
     * Chooses which SDK receives onActivityResult. LOGIN_TAOBAO and LOGIN_WEIBO are forwarded;
     * LOGIN_WECHAT matches no case there, so nothing is forwarded.
     */
    private int currentThirdPartLogin;//当前第三方登录, 11为taobao 12为wechat 13为weibo
    private final int LOGIN_TAOBAO = 11, LOGIN_WECHAT = 12, LOGIN_WEIBO = 13;
    private ViewFlipper vfRegist;//注册分两步,中间有个动画
    /**
     * Countdown of 60000 ms that ticks every 1000 ms, bound to whichever send-SMS button was last
     * passed to setBtn, so registration and SMS login share one timer.
     */
    private TimeCount time;

    /**
     * Refreshed by textWatcher and by the register click; toRegistStep2 masks it for display.
     */
    private String strMobile;
    private String pswd = "";
    private String authCode = "";

    private View vRegistStep1, vRegistStep2;//注册分两步


    /**
     * 登录界面布局(手机号注册登录)
     */
    private View vLoginByPhone;//登录界面布局
    private TabLayout tabChooseLoginWay;//切换验证登录方式
    private ViewPager vpLoginByPhone;//2种验证登录方式
    private EditText etLoginAuthcode;//验证码
    private Button btnLoginSendSms, btnLoginOk;//发送验证码, 登录
    private LinearLayout llLoginByPhone;//整体布局
    private String strLoginMobile;//手机号
    /**
     * Kept in step with the selected tab: position 0 sets 1 and position 1 sets 2.
     * checkLoginButton and login branch on it to decide which phone field and which credential to
     * use.
     */
    private int loginType = 1; //1-密码登录 2-验证码登录
    /**
     * Cached results of the last checkLoginButton pass. The buttons are enabled from these flags,
     * not from a fresh read at click time.
     */
    private boolean bLoginMobileValid = false, bLoginPasswordValid = false, bLoginAuthcodeValid = false;//手机号是否合法,密码是否合法,验证码是否合法
    private EditText etLoginMobile1;//手机号
    private EditText etLoginPassword;//密码
    private EditText etLoginMobile2;//手机号(验证码登录)
    private Button btnRegByPhone;//[注册]
    //用户行为日志
    private long lStartTime;
    /**
     * lStartTime is stamped in onStart and lEndtime in onStop; their difference in seconds is
     * reported as the stay time.
     */
    private long lEndtime;
    /**
     * Shared by every request in this class; each response handler dismisses it, and so does
     * onStop.
     */
    private LoadingDialog loadingDialog;
    /**
     * Shared by the three registration fields. Every change in any of them re-reads all three, so
     * both buttons are re-evaluated together. For example, a valid mobile with an empty code
     * enables btnReg but leaves btnRegOk disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            strMobile = etMobile.getText().toString();
            pswd = etPassword.getText().toString();
            authCode = etValidateCode.getText().toString();
            boolean mobileValid = StringUtils.isMobileNum(strMobile);
            boolean pswdValid = StringUtils.isPasswordEnable(pswd);
            boolean authCodeValid = StringUtils.isSmsCodeEnable(authCode);
            // Step 1 only needs the phone number, so btnReg depends on the mobile check alone.
            if (mobileValid) {
                btnReg.setEnabled(true);
            } else {
                btnReg.setEnabled(false);
            }
            // Completing registration needs all three inputs valid at once.
            if (mobileValid && pswdValid && authCodeValid) {
                btnRegOk.setEnabled(true);
            } else {
                btnRegOk.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Re-reads the phone number at click time, because the watcher's copy may be stale, then asks
     * the server whether it is already registered.
     */
    private View.OnClickListener onClickListenerReg = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            strMobile = etMobile.getText().toString();
            checkIfPhoneExist(strMobile);

        }
    };
    /**
     * Passes null so the login fields are not prefilled, unlike the already-registered path, which
     * passes the phone.
     */
    private View.OnClickListener onClickListenerLoginByPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLoginView(null);
            MobclickAgent.onEvent(getContext(), "LoginPage_Enter");
        }
    };
    /**
     * Keeps loginType and the SMS button in step with the selected tab.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListenerChooseLoginWay = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Moves the pager to the tab's page so the tab and the visible page stay in step.
            vpLoginByPhone.setCurrentItem(tab.getPosition());
            switch (tab.getPosition()) {
                case 0:
                    loginType = 1;
                    checkLoginButton();
                    break;
                case 1:
                    loginType = 2;
                    // Only the SMS tab reads the second phone field, because each tab has its own
                    // phone input.
                    strLoginMobile = etLoginMobile2.getText().toString();
                    bLoginMobileValid = StringUtils.isMobileNum(strLoginMobile);
                    if (bLoginMobileValid) {
                        btnLoginSendSms.setEnabled(true);
                    } else {
                        btnLoginSendSms.setEnabled(false);
                    }
                    checkLoginButton();
                    MobclickAgent.onEvent(getContext(), "LoginPage_ClickLoginBySms");
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Auth configuration that loginByWeibo later hands to each new SsoHandler; the last
        // argument is an empty scope.
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        // Taken from the application object; loginByWechat calls getWXAppSupportAPI on it
        // directly.
        iwxapi = BaseApplication.iwxapi;
        loginActivity = this;
    }

    @Override
    public void initView() {
        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setDisplayHomeAsUpEnabled(true);

        // Starts with the close icon. toRegistStep2 swaps in a back icon and onBackPressed
        // restores this one.
        toolbar.setNavigationIcon(R.mipmap.md_nav_close_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so that on registration step 2 the toolbar steps
                // back instead of closing the screen.
                onBackPressed();
            }
        });
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        layoutNotFirstOpen = (SoftKeyboardLsnedRelativeLayout) findViewById(R.id.rl_login_not_first_open);
        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        vfRegist = (ViewFlipper) findViewById(R.id.vf_regist_by_phone);
        llLoginSyn = (LinearLayout) findViewById(R.id.ll_login_syn);
        llProtocol = (LinearLayout) findViewById(R.id.ll_protocol);

        btnLoginByWechat = (ImageButton) findViewById(R.id.btn_login_wechat);
        btnLoginByTaobao = (ImageButton) findViewById(R.id.btn_login_taobao);
        btnLoginByWeibo = (ImageButton) findViewById(R.id.btn_login_weibo);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both steps are inflated with vfRegist as the layout parent but not attached; they are
        // added below in a fixed order.
        vRegistStep1 = inflater.inflate(R.layout.layout_reg_step1, vfRegist, false);
        vRegistStep2 = inflater.inflate(R.layout.layout_reg_step2, vfRegist, false);

        btnReg = (Button) vRegistStep1.findViewById(R.id.btn_reg);
        etMobile = (EditText) vRegistStep1.findViewById(R.id.et_mobile);
        tvLoginByPhone = (TextView) vRegistStep1.findViewById(R.id.tv_login_by_phone);

        etPassword = (EditText) vRegistStep2.findViewById(R.id.et_password);
        etValidateCode = (EditText) vRegistStep2.findViewById(R.id.et_validate_code);
        btnSendSms = (Button) vRegistStep2.findViewById(R.id.btn_send_sms);
        btnRegOk = (Button) vRegistStep2.findViewById(R.id.btn_reg_ok);
        tvPhoneHidden = (TextView) vRegistStep2.findViewById(R.id.tv_phone_hidden);
        // Looked up in the activity layout, not in a step view, because the protocol row sits
        // outside the flipper.
        tvProtocol = (TextView) findViewById(R.id.tv_protocol);

        btnLoginByTaobao.setOnClickListener(this);
        btnLoginByWechat.setOnClickListener(this);
        btnLoginByWeibo.setOnClickListener(this);

        // Step 1 must be added before step 2: showNext and showPrevious move between them by
        // position, and onBackPressed compares against vRegistStep2.
        vfRegist.addView(vRegistStep1);
        vfRegist.addView(vRegistStep2);
        // Total of 60 seconds, with a tick every second.
        time = new TimeCount(60000, 1000);
        loadingDialog = new LoadingDialog();

        // Creates an app folder under external storage if it is missing.
        File file = new File(Environment.getExternalStorageDirectory() + "/oblerex");
        if (!file.exists()) {
            file.mkdirs();
        }
        etMobile.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etValidateCode.addTextChangedListener(textWatcher);
        btnReg.setOnClickListener(onClickListenerReg);
        tvLoginByPhone.setOnClickListener(onClickListenerLoginByPhone);
        btnSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is bound before start so the countdown updates this button and not
                // the login one.
                time.setBtn(btnSendSms);
                time.start();
                sendAuthCode(etMobile.getText().toString());
                MobclickAgent.onEvent(getContext(), "RegPage_Step2_Send_Again");
            }
        });
        btnRegOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regByPhone();
            }
        });
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AgreementActivity.class));
            }
        });
        // Built once the logo view exists; the keyboard listener below reads its state.
        logoMarginState = new LogoMarginState(this, ivLogo);
        layoutNotFirstOpen.addSoftKeyboardLsner(new SoftKeyboardLsnedRelativeLayout.SoftKeyboardLsner() {
            @Override
            public void onSoftKeyboardShow() {
                // Keyboard shown: each resting state moves to its keyboard variant over 300 ms.
                // States that are already keyboard variants match no case and are left alone.
                switch (logoMarginState.getState()) {
                    case State_Regist_1:
                        logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_Keyboard_1, 300);
                        break;
                    case State_Regist_2:
                        logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_Keyboard_2, 300);
                        break;
                    case State_Login:
                        logoMarginState.switchState(LogoMarginState.LogoState.State_Login_Keyboard, 300);
                        break;
                }
            }

            @Override
            public void onSoftKeyboardHide() {
                // The inverse mapping. Only keyboard variants change here, so a resting state is
                // never shifted twice.
                switch (logoMarginState.getState()) {
                    case State_Regist_Keyboard_1:
                        logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_1, 300);
                        break;
                    case State_Regist_Keyboard_2:
                        logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_2, 300);
                        break;
                    case State_Login_Keyboard:
                        logoMarginState.switchState(LogoMarginState.LogoState.State_Login, 300);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a registration-page visit each time the activity is created.
        MobclickAgent.onEvent(getContext(), "RegPage_Enter");
    }

    /**
     * 检测手机号是否已经注册
     *
     * @param phone
     */
    private void checkIfPhoneExist(final String phone) {
        // Sends the phone number to the server. Code 200 means already registered, so it opens the
        // login panel prefilled with that number. Code 4000 means not registered, so it moves to
        // step 2. Any other code only closes the dialog.
        loadingDialog.show(getContext());
        new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                loadingDialog.dismiss();
                if (errorCode != 0) {
                    // errorCode is used directly as an index into R.array.requestError; every
                    // request handler in this class uses the same mapping.
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 200) {
                            showLoginView(phone);
                        } else if (code == 4000) {
                            toRegistStep2();
                        }
                    } catch (Exception e) {
                        showToast("网络异常，请稍后再试");
                    }
                }
            }
        }.request("http://api.app-server.example/Api/Oauth/isRegisterCellphone/", "cellphone=" + phone);
    }

    /**
     * 手机号未注册,跳转第二步
     */
    private void toRegistStep2() {
        // Moves to step 2: requests the SMS code right away, swaps the toolbar icon, and slides
        // the flipper left.
        toolbar.setNavigationIcon(R.mipmap.md_nav_back_white);
        // Animations are set before showNext so the left-in and left-out pair applies;
        // onBackPressed sets the right-hand pair for the reverse move.
        vfRegist.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
        vfRegist.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
        sendAuthCode(etMobile.getText().toString());
        // Keeps the first 3 and last 4 digits, so "13812345678" becomes "138****5678". strMobile
        // was set by the register click that led here.
        String phoneHidden = strMobile.substring(0, 3) + "****" + strMobile.substring(strMobile.length() - 4);
        tvPhoneHidden.setText(phoneHidden);
        vfRegist.showNext();
        time.setBtn(btnSendSms);
        time.start();
        // Fades the third-party login row out over 200 ms; fadeView sets it to GONE once the fade
        // ends.
        fadeView(llLoginSyn, false, 200);
        // Keeps the keyboard dimension: with the keyboard up it moves to the keyboard variant of
        // step 2, otherwise to the resting one.
        if (logoMarginState.getState() == LogoMarginState.LogoState.State_Regist_Keyboard_1) {
            logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_Keyboard_2, 500);
        } else {
            logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_2, 500);
        }
        MobclickAgent.onEvent(getContext(), "RegPage_Step1_Regist");
    }

    /**
     * Hides registration and shows the phone login panel, optionally prefilled with a phone
     * number.
     */
    private void showLoginView(String phone) {
        vfRegist.setVisibility(View.GONE);
        llProtocol.setVisibility(View.GONE);
        // Calls TimeCount.onFinish directly instead of waiting for the 60 seconds to run out.
        time.onFinish();
        // After its first inflate a ViewStub removes itself from the layout, so this lookup
        // returns null later. It is only dereferenced while vLoginByPhone is still null.
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub_login);
        if (vLoginByPhone == null) {
            vLoginByPhone = viewStub.inflate();
            initLoginView();
        } else {
            vLoginByPhone.setVisibility(View.VISIBLE);
        }
        // A null or empty phone, as from the login-by-phone link, leaves whatever the fields
        // already hold.
        if (!TextUtils.isEmpty(phone)) {
            etLoginMobile1.setText(phone);
            etLoginMobile2.setText(phone);
        }
        // Only step-1 states are mapped to login states; if step 2 is showing, the logo state is
        // left unchanged.
        if (logoMarginState.getState() == LogoMarginState.LogoState.State_Regist_1) {
            logoMarginState.switchState(LogoMarginState.LogoState.State_Login, 200);
        } else if (logoMarginState.getState() == LogoMarginState.LogoState.State_Regist_Keyboard_1) {
            logoMarginState.switchState(LogoMarginState.LogoState.State_Login_Keyboard, 200);
        }


    }

    /**
     * Submits phone, password, SMS code and device id. Code 200 marks the account as local and
     * fetches the profile; 4001 reports a wrong code; other codes only close the dialog.
     */
    private void regByPhone() {
        String mobile = etMobile.getText().toString();
        String pswd = etPassword.getText().toString();
        String authCode = etValidateCode.getText().toString();
        String deviceId = PhoneUtils.getDeviceId(getContext());
        loadingDialog.show(getContext());
        new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                loadingDialog.dismiss();
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        //注册成功
                        if (code == 200) {
                            // Stores the "thirdPartUser" flag as false for a phone account;
                            // oauthAccess stores true for a third-party one.
                            pref.edit().putBoolean("thirdPartUser", false).commit();
                            // The dialog was just dismissed; getUserInfo's handler dismisses it
                            // again when the profile arrives.
                            getUserInfo();
                        } else if (code == 4001) {
                            showToast("验证码错误");
                        }
                    } catch (Exception e) {
                        showToast("网络异常，请稍后再试");
                    }
                }
            }
        }.request("https://api.app-server.example/Api/Oauth/localOauth/", "cellphone=" + mobile, "password=" + pswd, "msg_code=" + authCode, "device_token=" + deviceId);
        // Logged when the request is sent, whatever its outcome.
        MobclickAgent.onEvent(getContext(), "RegPage_Step2_Reg_Ok");
    }

    /**
     * Hides the keyboard, then opens the profile screen with request code 17. onActivityResult
     * finishes login when that screen returns result 2.
     */
    private void completeYourInfo() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when nothing has focus; the catch absorbs that so the
            // profile screen still opens.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(new Intent(getContext(), SetProfileActivity.class), 17);
    }

    /**
     * 初始化手机号登录界面(密码登录/验证码登录)
     */
    private void initLoginView() {
        // Looked up in the activity because the ViewStub's inflated layout is now part of it.
        llLoginByPhone = (LinearLayout) findViewById(R.id.ll_login_by_phone);
        btnLoginOk = (Button) findViewById(R.id.btn_login_ok);
        btnRegByPhone = (Button) findViewById(R.id.btn_reg_by_phone);
        tabChooseLoginWay = (TabLayout) findViewById(R.id.tab_choose_login_way);
        vpLoginByPhone = (ViewPager) findViewById(R.id.vp_login_by_phone);
        // A local watcher, separate from the registration field watcher, that only re-runs
        // checkLoginButton.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                checkLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        // Page order sets tab positions: 0 is password and 1 is SMS code, matching loginType 1 and
        // 2 in the tab listener.
        View vLoginByPwd = getLayoutInflater().inflate(R.layout.tab_login_by_pwd, vpLoginByPhone, false);
        View vLoginByAuthcode = getLayoutInflater().inflate(R.layout.tab_login_by_authcode, vpLoginByPhone, false);
        List<SampleWithTitlePagerAdapter.TitlePager> titlePagers = new ArrayList<>();
        titlePagers.add(new SampleWithTitlePagerAdapter.TitlePager(vLoginByPwd, "密码登录"));
        titlePagers.add(new SampleWithTitlePagerAdapter.TitlePager(vLoginByAuthcode, "验证码登录"));
        PagerAdapter adapter = new SampleWithTitlePagerAdapter(titlePagers);
        vpLoginByPhone.setAdapter(adapter);
        tabChooseLoginWay.setupWithViewPager(vpLoginByPhone);

        // Both pages use the same id for their phone field, so each is looked up inside its own
        // page view rather than in the activity.
        etLoginMobile1 = (EditText) vLoginByPwd.findViewById(R.id.et_login_mobile);
        etLoginPassword = (EditText) vLoginByPwd.findViewById(R.id.et_login_password);
        etLoginMobile2 = (EditText) vLoginByAuthcode.findViewById(R.id.et_login_mobile);
        etLoginAuthcode = (EditText) vLoginByAuthcode.findViewById(R.id.et_login_authcode);
        btnLoginSendSms = (Button) vLoginByAuthcode.findViewById(R.id.btn_login_send_sms);
        etLoginMobile1.addTextChangedListener(textWatcher);
        etLoginMobile2.addTextChangedListener(textWatcher);
        etLoginPassword.addTextChangedListener(textWatcher);
        etLoginAuthcode.addTextChangedListener(textWatcher);

        btnRegByPhone.setOnClickListener(this);
        btnLoginSendSms.setOnClickListener(this);
        btnLoginOk.setOnClickListener(this);
        // Installed after setupWithViewPager so this listener handles tab selection, including
        // moving the pager.
        tabChooseLoginWay.setOnTabSelectedListener(onTabSelectedListenerChooseLoginWay);
    }

    /**
     * Reads the phone number from the active tab and re-checks all three flags. With loginType 2,
     * a valid mobile and a 2-digit code that fails the check, send-SMS is enabled but login stays
     * disabled.
     */
    private void checkLoginButton() {
        if (loginType == 1) {
            strLoginMobile = etLoginMobile1.getText().toString();
        } else {
            strLoginMobile = etLoginMobile2.getText().toString();
        }
        bLoginMobileValid = StringUtils.isMobileNum(strLoginMobile);
        String authCode = etLoginAuthcode.getText().toString();
        bLoginAuthcodeValid = StringUtils.isSmsCodeEnable(authCode);
        String password = etLoginPassword.getText().toString();
        bLoginPasswordValid = StringUtils.isPasswordEnable(password);
        // Send-SMS is only usable on the SMS tab with a valid number.
        if (loginType == 2 && bLoginMobileValid) {
            btnLoginSendSms.setEnabled(true);
        } else {
            btnLoginSendSms.setEnabled(false);
        }

        // The password tab needs phone plus password; the SMS tab needs phone plus code. The
        // unused credential is ignored.
        if ((loginType == 1 && bLoginMobileValid && bLoginPasswordValid)
                || (loginType == 2 && bLoginMobileValid && bLoginAuthcodeValid)) {
            btnLoginOk.setEnabled(true);
        } else {
            btnLoginOk.setEnabled(false);
        }
    }

    /**
     * Fades a view in or out over msec milliseconds, toggling visibility so a faded-out view takes
     * no space.
     */
    private void fadeView(final View view, boolean show, int msec) {
        if (show) {
            // Made visible before animating to alpha 1, since a GONE view would not show the fade.
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1).setDuration(msec).start();
        } else {
            view.animate().alpha(0).setDuration(msec).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    // The listener is cleared because animate() returns the same animator for this
                    // view; otherwise a later fade-in would still run this GONE callback when it
                    // ends.
                    view.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * 发送手机验证码
     *
     * @param mobile
     */
    private void sendAuthCode(String mobile) {
        // Requests an SMS code. It shows no loading dialog, toasts only on code 200, and stays
        // silent for other server codes.
        new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 200) {
                            showToast("验证码已发送，请注意查收");
                        }
                    } catch (JSONException e) {
                        showToast("网络超时，请稍后再试");
                        e.printStackTrace();
                    }
                }
            }
        }.request("http://api.app-server.example/Api/Oauth/sentSmsCode", "cellphone=" + mobile);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * Dispatches clicks for the third-party buttons and the buttons of the login panel, which
     * register in initLoginView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_wechat:
                loginByWechat();
                break;
            case R.id.btn_login_taobao:
                loginByTaobao();
                break;
            case R.id.btn_login_weibo:
                loginByWeibo();
                break;
            case R.id.btn_login_ok:
                login();
                break;
            case R.id.btn_reg_by_phone:
                // Goes back from the login panel to registration step 1, undoing showLoginView's
                // visibility changes and resetting the countdown.
                logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_1, 200);
                llLoginByPhone.setVisibility(View.GONE);
                llProtocol.setVisibility(View.VISIBLE);
                vfRegist.setVisibility(View.VISIBLE);
                time.onFinish();
                MobclickAgent.onEvent(getContext(), "LoginPage_Regist");
                break;
            case R.id.btn_login_send_sms:
                // Binds the timer to the login send button before sending and starting.
                time.setBtn(btnLoginSendSms);
                sendAuthCode(etLoginMobile2.getText().toString());
                time.start();
                MobclickAgent.onEvent(getContext(), "LoginPage_SendSms");
                break;
        }
    }

    /**
     * Starts Weibo single sign-on with a new SsoHandler. The result comes back through
     * onActivityResult, which forwards it because currentThirdPartLogin is LOGIN_WEIBO.
     */
    private void loginByWeibo() {
        currentThirdPartLogin = LOGIN_WEIBO;
        loadingDialog.show(getContext());
        mSsoHandler = new SsoHandler( this, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
        MobclickAgent.onEvent(getContext(), "Weibo_Login");
    }

    /**
     * 微信客户端所需的最低API版本
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Requests an authorization with user-info scope only when the installed client reports an API
     * level at or above TIMELINE_SUPPORTED_VERSION; otherwise it shows an update prompt and no
     * loading dialog.
     */
    private void loginByWechat() {
        currentThirdPartLogin = LOGIN_WECHAT;
        if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            loadingDialog.show(getContext());
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "oblerex_wechat_sdk";
            req.transaction = "login";
            if (iwxapi != null) {
                iwxapi.sendReq(req);
            }
        } else {
            showToast("需要把微信APP更新到最新版本");
        }
        MobclickAgent.onEvent(getContext(), "Wechat_Login");
    }

    /**
     * Builds a single pre-joined form string for the active tab and posts it through the
     * "singleParam" request variant. For loginType 1 it has the form
     * "cellphone=<phone>&device_token=<id>&password=<pwd>".
     */
    private void login() {
        loadingDialog.show(getContext());
        StringBuilder param = new StringBuilder();
        if (loginType == 1) {
            param.append("cellphone=" + etLoginMobile1.getText().toString() + "&device_token=" + PhoneUtils.getDeviceId(getContext()));
            param.append("&password=" + etLoginPassword.getText().toString());
        } else if (loginType == 2) {
            param.append("cellphone=" + etLoginMobile2.getText().toString() + "&device_token=" + PhoneUtils.getDeviceId(getContext()));
            param.append("&msg_code=" + etLoginAuthcode.getText().toString());
        }
        new MyHttpRequest(getContext(), "singleParam") {
            @Override
            public void handleResult(String result, int errorCode) {
                loadingDialog.dismiss();
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        //登录成功
                        if (code == 200) {
                            pref.edit().putBoolean("thirdPartUser", false).commit();
                            getUserInfo();
                        } else if (code == 4001) {
                            showToast("验证码错误");
                        } else if (code == 4002) {
                            showToast("密码错误");
                        } else if (code == 4000) {
                            showToast("该用户不存在");
                        }
                    } catch (Exception e) {
                        showToast("网络异常，请稍后再试");
                    }
                }
            }
        }.request("https://api.app-server.example/Api/Oauth/localOauth/", param.toString());
        MobclickAgent.onEvent(getContext(), "LoginPage_Login");
    }

    /**
     * localOauth接口执行成功后，获取用户和用户信息
     */
    @SuppressWarnings("unchecked")
    private void getUserInfo() {
        new MyHttpRequest(getContext(), true) {
            @Override
            public void handleResult(String result, int errorCode) {
                loadingDialog.dismiss();
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the full generic type at runtime
                        // so Gson can build the nested User<UserInfo> instead of plain maps.
                        CommonResponse<User<UserInfo>> response = gson.fromJson(result, new TypeToken<CommonResponse<User<UserInfo>>>() {
                        }.getType());
                        if (response.getCode() == 200) {
                            User<UserInfo> user = response.getData();
                            DataHelper.getInstance(getContext()).saveUser(user);
                            // The numeric uid is turned into a string by concatenation before
                            // being stored.
                            Method.setUid(pref, user.getUid() + "");
                            loginedUser = user;
                            //完成基本信息
                            if (user.getIs_complete() == 0) {
                                completeYourInfo();
                            } else {
                                if (user.info != null && user.info.size() > 0) {
                                    UserInfo info = response.getData().info.get(0);
                                    //将这些信息存入数据库
                                    DataHelper.getInstance(getContext()).saveUserInfo(info);
                                    afterLogin();
                                }
                            }
                        }
                    } catch (Exception e) {
                        showToast("获取用户信息失败");
                        e.printStackTrace();
                    }
                }
            }
        }.request("http://api.app-server.example/Api/user/info");
    }

    @Override
    public void resume() {
    }

    /**
     * Intercepts back only while step 2 is showing: it reverses toRegistStep2 with right-hand
     * animations, restores the close icon and the third-party row, and keeps the keyboard
     * dimension of the logo state. Anywhere else, normal back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (vfRegist.getCurrentView() == vRegistStep2) {
            toolbar.setNavigationIcon(R.mipmap.md_nav_close_white);
            vfRegist.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
            vfRegist.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
            llProtocol.setVisibility(View.VISIBLE);
            vfRegist.showPrevious();
            fadeView(llLoginSyn, true, 200);
            if (logoMarginState.getState() == LogoMarginState.LogoState.State_Regist_Keyboard_2) {
                logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_Keyboard_1, 500);
            } else {
                logoMarginState.switchState(LogoMarginState.LogoState.State_Regist_1, 500);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the Alibaba login UI. On success it builds a ThirdUser of type 3 from the session and
     * calls oauthAccess without showing a loading dialog, since none was shown for this path.
     */
    public void loginByTaobao() {
        currentThirdPartLogin = LOGIN_TAOBAO;
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        loginService.showLogin(this, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                ThirdUser thirdUser = new ThirdUser(session.getUserId(), 3, session.getUser().nick,
                        session.getUser().avatarUrl, session.getAuthorizationCode(), PhoneUtils.getDeviceId(getContext()));
                Log.d("LoginActivity", "taobao user:" + "-isLogin-" + session.isLogin() + "-UserId-" +session.getUserId() + "-LoginTime-" + session.getLoginTime() + "[user]:" + "nick=" + session.getUser().nick +"头像"+ session.getUser().avatarUrl);
                showToast("授权成功");
                oauthAccess(thirdUser, false);

            }

            @Override
            public void onFailure(int code, String message) {
                showToast("授权失败，请重试");
            }
        });
        MobclickAgent.onEvent(getContext(), "Taobao_Login");
    }

    /**
     * Sends the third-party identity to the server. Code 200 sets "thirdPartUser" to true and
     * fetches the profile; other codes only close the dialog. showLoading is true on the Weibo
     * path and false on the Taobao path.
     */
    private void oauthAccess(final ThirdUser thirdUser, boolean showLoading) {
        if (showLoading)
            loadingDialog.show(getContext());
        // 头像为空时编码会失败
        if (null == thirdUser.getAvatar())
            thirdUser.setAvatar("");
        try {
            new MyHttpRequest(getContext()) {
                @Override
                public void handleResult(String result, int errorCode) {
                    // Dismissed on every response, whether or not showLoading opened it.
                    loadingDialog.dismiss();
                    if (errorCode != 0) {
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);
                    } else {
                        if (null == thirdUser.getAvatar())
                            thirdUser.setAvatar("");
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);

                            int code = object.getInt("code");
                            if (code == 200) {
                                //第三方信息保持到本地
                                pref.edit().putBoolean("thirdPartUser", true).commit();
                                getUserInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("网络异常，请稍后再试");
                        }
                    }
                }
            }.request("http://api.app-server.example/Api/Oauth/accessOauth", "type_uid=" + thirdUser.getType_uid(), "type=" + thirdUser.getType(), "uname=" + thirdUser.getUname(), "avatar=" + URLEncoder.encode(thirdUser.getAvatar(), "UTF-8"), "access_token=" + thirdUser.getAccess_token(), "device_token=" + thirdUser.getDevice_token());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 17 is the profile screen: result 2 finishes login, and the early return keeps
     * that result away from the SDK handlers. Other results go to the SDK chosen by
     * currentThirdPartLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 17) {
            if (resultCode == 2) {
                afterLogin();
            }
            return;
        }
        switch (currentThirdPartLogin) {
            case LOGIN_TAOBAO:
                CallbackContext.onActivityResult(requestCode, resultCode, data);
                break;
            case LOGIN_WEIBO:
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Calls the countdown's onFinish and clears the static reference only if it still points at
     * this activity.
     */
    @Override
    public void destroy() {
        time.onFinish();
        if (loginActivity == this) {
            loginActivity = null;
        }
    }

    //微博登录回调,用来获取token
    private class AuthListener implements WeiboAuthListener {
        /**
         * Parses the token bundle. A valid session is saved with AccessTokenKeeper and sent to
         * oauthAccess as type 2, with the phone number as the name and an empty avatar. An invalid
         * one closes the dialog and shows an authorization failure.
         */
        @Override
        public void onComplete(Bundle values) {
            Log.v(TAG, "onComplete");
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                ThirdUser thirdUser = new ThirdUser(mAccessToken.getUid(), 2,
                        mAccessToken.getPhoneNum(), "", mAccessToken.getToken(), PhoneUtils.getDeviceId(LoginActivity.this));
                //获取toten调用自己的接口
                oauthAccess(thirdUser, true);
            } else {
                String code = values.getString("code", "");
                loadingDialog.dismiss();
                showToast("授权失败，请重试");
            }
        }

        @Override
        public void onCancel() {
            Log.v(TAG, "onCancel");
            showToast("授权取消");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.v(TAG, "onWeiboException");
            showToast("Auth exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSetTintBar() {
        return false;
    }

    /**
     * Closes any open dialog and reports the stay time in whole seconds: 125400 ms between onStart
     * and onStop gives 125. The map is sent empty.
     */
    @Override
    protected void onStop() {
        super.onStop();
        loadingDialog.dismiss();
        lEndtime = System.currentTimeMillis();
        long lDelta = (lEndtime - lStartTime) / 1000;
        Map<String, String> map = new HashMap<>();
        MobclickAgent.onEventValue(getContext(), "Login_Activity_Stay", map, (int) lDelta);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lStartTime = System.currentTimeMillis();
    }

    /**
     * The transition is set right after super.finish so this pair of animations replaces the
     * default exit animation.
     */
    @Override
    public void finish() {
        //退出时上下动画
        super.finish();
        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    /**
     * 登陆成功后跳转
     */
    public void afterLogin() {
        // Ends the login flow from both getUserInfo and the profile-screen result. Result code 2
        // tells the caller that login succeeded, and the static reference is cleared before
        // finishing.
        showToast("欢迎先帅起来的人");
        loginActivity=null;
        setResult(2);
        finish();

    }

    /**
     * 返回登录类实例
     *
     * @return
     */
    public static LoginActivity instance() {
        // Returns null before initParms has run, after afterLogin, or after destroy.
        return loginActivity;
    }
}
