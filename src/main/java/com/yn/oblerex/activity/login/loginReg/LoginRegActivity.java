/*
 * Login and registration screen acting as the View half of LoginRegContract. A two-page pager
 * holds a phone-only register tab at index 0 and a phone-and-password login tab at index 1, with a
 * banner carousel and third-party login icons above it. Input handlers only validate enough to
 * enable buttons, then pass the raw strings to the presenter, which answers through the View
 * methods here with toasts, tab switches or navigation. onCreate builds the presenter, then the
 * views, then calls subscribe; activity results and new intents are forwarded to the presenter,
 * and onDestroy unsubscribes it. The top frame's width, stored after its first measured layout,
 * sizes the logo and positions the tab indicator.
 */
package com.yn.oblerex.activity.login.loginReg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.TitledPagerAdapter;
import com.yn.oblerex.activity.base.BaseActivity;
import com.yn.oblerex.activity.firstOpen.FirstOpenActivity;
import com.yn.oblerex.activity.login.AgreementActivity;
import com.yn.oblerex.activity.login.AuthLoginActivity;
import com.yn.oblerex.activity.login.RegSetPwdActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.utils.BannerCarousel;
import com.yn.oblerex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity to login or register
 * LoginAndRegisterPage
 */
public class LoginRegActivity extends BaseActivity implements LoginRegContract.View {
    private ViewPager vpLog;
    private BannerCarousel imageViewLooper;
    /**
     * Width of the top frame in pixels; it stays 0 until the first measured layout fills it, and
     * the indicator math reads it.
     */
    private int widthTopLayout;
    /**
     * Set in onStart and read in onStop to report the number of seconds spent on the screen.
     */
    private long lStartTime;
    private ImageView ivIndicator, ivTopLogo;
    private FrameLayout flTop;
    private TextInputEditText etRegPhone, etPhone, etPwd;
    private Button btnReg, btnLogin;
    private ImageView ivPwdVisibility;
    private TextView tvTestEnvironment;
    /**
     * Starts false, which matches a masked password field; togglePasswordVisibility flips it.
     */
    private boolean bPwdVisibility = false;
    /**
     * Created in onCreate before the views are wired; every click and editor handler calls through
     * it.
     */
    private LoginRegContract.Presenter presenter;

    private void initDevTool() {
    }

    /**
     * Views are looked up through the inflated login layout rather than the activity, because the
     * register tab reuses the id et_phone.
     */
    private void initLogPage(View layout) {
        etPhone = (TextInputEditText) layout.findViewById(R.id.et_phone);
        etPwd = (TextInputEditText) layout.findViewById(R.id.et_pwd);
        btnLogin = (Button) layout.findViewById(R.id.btn_login);
        ivPwdVisibility = (ImageView) layout.findViewById(R.id.iv_pwd_visibility);
        TextView tvForGotPwd = (TextView) layout.findViewById(R.id.tv_forgot_pwd_then);
        // Shared by both login fields and re-reads both texts, so login is enabled only with a
        // valid phone number and a password of valid length.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean phoneValid = StringUtils.isPhoneNumber(etPhone.getText().toString());
                boolean pwdValid = StringUtils.isValidPasswordLength(etPwd.getText().toString());
                btnLogin.setEnabled(phoneValid && pwdValid);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etPhone.addTextChangedListener(textWatcher);
        etPwd.addTextChangedListener(textWatcher);

        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The done key bypasses the button's enabled state, so the presenter receives
                    // the text even when the button would be disabled.
                    presenter.attemptLogin(etPhone.getText().toString(), etPwd.getText().toString());
                }
                // Returning false lets the default IME handling still run.
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.attemptLogin(etPhone.getText().toString(), etPwd.getText().toString());
            }
        });

        ivPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        tvForGotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AuthLoginActivity.class);
                // Request code 29 is also used by toRegSetPwdPage; results for both come back
                // through onActivityResult to presenter.result.
                getActivity().startActivityForResult(intent, 29);

                MobclickAgent.onEvent(getActivity(), "LoginPage_ClickLoginBySms");
            }
        });
    }

    /**
     * Binds the register tab, whose only input is the phone number; registration is enabled only
     * while that number passes isPhoneNumber.
     */
    private void initRegPage(final View layout) {
        etRegPhone = (TextInputEditText) layout.findViewById(R.id.et_phone);
        btnReg = (Button) layout.findViewById(R.id.btn_reg);
        TextView tvProtocol = (TextView) layout.findViewById(R.id.tv_protocol);

        etRegPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean phoneValid = StringUtils.isPhoneNumber(etRegPhone.getText().toString());
                btnReg.setEnabled(phoneValid);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etRegPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.attemptReg(etRegPhone.getText().toString());
                }
                return false;
            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.attemptReg(etRegPhone.getText().toString());
            }
        });

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AgreementActivity.class));
            }
        });
    }

    /**
     * Pages are added in a fixed order, register then login, so position 1 means the login tab in
     * onPageSelected and in alreadyExistPhone.
     */
    private void initTabAndPager() {
        vpLog = (ViewPager) findViewById(R.id.vp_log);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_log);
        ivIndicator = (ImageView) findViewById(R.id.iv_indicator);

        // Both pages are inflated up front, so their views exist for initRegPage and initLogPage
        // before either tab is shown.
        View regLayout = getLayoutInflater().inflate(R.layout.tab_reg, null);
        View loginLayout = getLayoutInflater().inflate(R.layout.tab_login, null);

        List<TitledPagerAdapter.Page> pages = new ArrayList<>();
        pages.add(new TitledPagerAdapter.Page(regLayout, getResources().getString(R.string.register)));
        pages.add(new TitledPagerAdapter.Page(loginLayout, getResources().getString(R.string.login_by_phone)));
        TitledPagerAdapter pagerAdapter = new TitledPagerAdapter(pages);

        vpLog.setAdapter(pagerAdapter);
        vpLog.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator starts centred under the first tab, a quarter of the width in;
                // with integer division, a width of 1080 and an indicator of 60 give 270 - 30 =
                // 240.
                float initialX = widthTopLayout / 4 - ivIndicator.getWidth() / 2;

                // Each page step moves the indicator half the width: at position 0 with offset 0.5
                // it sits at 240 + 540 * 0.5 = 510, and at position 1 it sits at 780, centred on
                // 810.
                ivIndicator.setTranslationX(initialX + (widthTopLayout / 2) * (position + positionOffset));
            }

            @Override
            public void onPageSelected(int position) {
                // Only arriving at the login tab is logged here; entry to the register tab is
                // logged in onCreate.
                if (position == 1) {
                    MobclickAgent.onEvent(getContext(), "LoginPage_Enter");
                }
            }
        });
        // Called after the adapter is set, so the tab strip takes its titles from the pages.
        tabLayout.setupWithViewPager(vpLog);

        initRegPage(regLayout);
        initLogPage(loginLayout);
    }

    /**
     * Each icon only forwards to the matching presenter call; this activity keeps no state for
     * these flows.
     */
    private void initThirdPartLogo() {
        final ImageView ivLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);
        final ImageView ivLoginTaobao = (ImageView) findViewById(R.id.iv_login_taobao);
        final ImageView ivLoginWeibo = (ImageView) findViewById(R.id.iv_login_weibo);

        ivLoginWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.wechatOauth();
            }
        });
        ivLoginTaobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.taobaoOauth();
            }
        });
        ivLoginWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.weiboOauth();
            }
        });
    }

    private void initTopImageLooper() {
        imageViewLooper = new BannerCarousel(this);

        final ImageView ivTop1 = (ImageView) findViewById(R.id.iv_top_1);
        final ImageView ivTop2 = (ImageView) findViewById(R.id.iv_top_2);
        final ImageView ivTop3 = (ImageView) findViewById(R.id.iv_top_3);
        ivTopLogo = (ImageView) findViewById(R.id.iv_top_logo);
        flTop = (FrameLayout) findViewById(R.id.fl_top);

        // Only the first banner image starts out visible.
        ivTop2.setAlpha(0f);
        ivTop3.setAlpha(0f);

        imageViewLooper.addImage(ivTop1);
        imageViewLooper.addImage(ivTop2);
        imageViewLooper.addImage(ivTop3);
        // The listener waits until the top frame has a measured width; passes with width 0 change
        // nothing.
        ivTopLogo.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (flTop.getWidth() > 0) {
                            widthTopLayout = flTop.getWidth();
                            // The logo is scaled to 20% of the frame width, keeping the ratio of
                            // its declared size; a 1080-wide frame and a 100x50 logo give 216x108.
                            float maxWidth = flTop.getWidth() * 0.2f;
                            ViewGroup.LayoutParams lp = ivTopLogo.getLayoutParams();
                            int width = lp.width;
                            int height = lp.height;
                            lp.width = (int) maxWidth;
                            lp.height = (int) (height * maxWidth / width);
                            ivTopLogo.setLayoutParams(lp);
                            // Removed after the first real measurement, so the sizing runs once.
                            ivTopLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Places the indicator under the first tab now that the width is
                            // known, matching onPageScrolled at position 0.
                            ivIndicator.setTranslationX(widthTopLayout / 4 - ivIndicator.getWidth() / 2);
                        }
                    }
                });
    }

    private void togglePasswordVisibility() {
        bPwdVisibility = !bPwdVisibility;
        ivPwdVisibility.setImageResource(bPwdVisibility ? R.mipmap.md_input_visible : R.mipmap.md_input_invisible);
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | (bPwdVisibility ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void alreadyExistPhone(@NonNull String phone) {
        // Switches to the login tab with animation and pre-fills the phone field, which also
        // triggers the login watcher, so the button state updates.
        vpLog.setCurrentItem(1, true);
        etPhone.setText(phone);
        showToast(getResources().getString(R.string.already_register_plz_login));
    }

    @Override
    public void closeWithNoComplete() {
        // Result code 8 goes back to the screen that started this one.
        setResult(8);
        finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login_reg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code (9, 29 or REQUEST_COMPLETE_INFO), goes to the
        // presenter after the base class has seen it.
        presenter.result(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate creates the window, or it does not take
        // effect.
        setTheme(R.style.AppTheme_TranslucentStatusBar);
        super.onCreate(savedInstanceState);
        presenter = new LoginRegPresenter(this, getSchedulerProvider(), getDataProvider(), BaseApplication.getInstance());

        initTabAndPager();
        initThirdPartLogo();
        initTopImageLooper();

        initDevTool();

        // Called after all views are bound, so any View callback made during subscribing finds the
        // fields set.
        presenter.subscribe();

        MobclickAgent.onEvent(getContext(), "RegPage_Enter");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to this already-running instance are handed to the presenter.
        presenter.newIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The carousel runs only while the activity is in the foreground: it starts in onResume
        // and stops here.
        imageViewLooper.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageViewLooper.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Whole seconds since onStart, truncated, so 12500 ms gives 12.
        long spentTime = (System.currentTimeMillis() - lStartTime) / 1000;

        HashMap<String, String> hashMap = new HashMap<>();
        // Sent with an empty attribute map and the seconds as the event value.
        MobclickAgent.onEventValue(getContext(), "Login_Activity_Stay", hashMap, (int) spentTime);
    }

    @Override
    public void showToast_authCodeError() {
        showToast(getResources().getString(R.string.auth_code_error));
    }

    @Override
    public void showToast_authorizeDismiss() {
        showToast(getResources().getString(R.string.authorize_dismiss));
    }

    @Override
    public void showToast_authorizeFail() {
        showToast(getResources().getString(R.string.authorize_fail));
    }

    @Override
    public void showToast_authorizeSucceed() {
        showToast(getResources().getString(R.string.authorize_success));
    }

    @Override
    public void showToast_loginSucceed(float score) {
        // A positive score adds a second text of prefix, whole score and suffix, so 12.7 shows as
        // 12; zero or a negative score shows only the login message.
        if (score > 0) {
            showToast(getResources().getString(R.string.after_login),
                    getResources().getString(R.string.toast_score_prefix) + (int) score +
                            getResources().getString(R.string.toast_score_suffix));
        } else {
            showToast(getResources().getString(R.string.after_login));
        }
    }

    @Override
    public void showToast_passwordError() {
        showToast(getResources().getString(R.string.pwd_error));
    }

    @Override
    public void showToast_userNotExist() {
        showToast(getResources().getString(R.string.user_not_exist));
    }

    @Override
    public void showToast_wechatVersionOld() {
        showToast(getResources().getString(R.string.wechat_version_old));
    }

    @Override
    public void toFirstOpenPage() {
        // Request code 9 routes the result of the first-open screen back through presenter.result.
        startActivityForResult(new Intent(this, FirstOpenActivity.class), 9);
    }

    @Override
    public void toMainPage() {
        startActivity(new Intent(getContext(), MainActivity.class));
        // The main screen is started first, and then the application is asked to finish its
        // tracked activities.
        BaseApplication.getInstance().finishAllActivities();
    }

    @Override
    public void toRegSetPwdPage(@NonNull String phoneCode) {
        Intent intent = new Intent(this, RegSetPwdActivity.class);
        // The "phone_code" key is the one RegSetPwdActivity.initParams reads.
        intent.putExtra("phone_code", phoneCode);
        startActivityForResult(intent, 29);
    }

    @Override
    public void toSetBaseInfoPage() {
        startActivityForResult(new Intent(this, SetBaseInfoActivity.class), REQUEST_COMPLETE_INFO);
    }
}
