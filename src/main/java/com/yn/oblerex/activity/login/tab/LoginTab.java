/*
 * Runs the phone-and-password login tab inside OldLoginRegActivity. onInit binds the views and
 * keeps the login button enabled only while both fields pass the StringUtils checks. It also
 * routes the button, the keyboard Done action and the password eye icon to their handlers.
 * attemptLogin sends the credentials with a device token and shows the activity's loading state.
 * On a 200 reply it marks the user as not third-party and asks the activity for user info; other
 * replies dismiss loading and map known codes to toasts. onInit must run before writePhoneNumber
 * or any handler, because the view fields are null until then.
 */
package com.yn.oblerex.activity.login.tab;

import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.AuthLoginActivity;
import com.yn.oblerex.activity.login.OldLoginRegActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.subscriber.RequestErrorHandler;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.SmsCodeTimer;
import com.yn.oblerex.utils.StringUtils;

import org.json.JSONObject;

import rx.Subscription;
import rx.a.b.a_2;
import rx.f_2;

public class LoginTab extends OldLoginRegActivity.BaseTab {

    private TextInputEditText etPhone;
    private TextInputEditText etPwd;
    private Button btnLogin;
    private ImageView ivPwdVisibility;
    /**
     * Tracks whether the password is shown as plain text. It starts hidden and only
     * togglePasswordVisibility flips it.
     */
    private boolean bPwdVisibility = false;
    private SmsCodeTimer timeCount;

    /**
     * Validates again even though the button is disabled for bad input, because the keyboard Done
     * action reaches here whatever the button state is. Invalid input returns silently, with no
     * loading state and no analytics event.
     */
    private void attemptLogin() {
        String phoneStr = etPhone.getText().toString();
        String pwdStr = etPwd.getText().toString();
        if (!StringUtils.isPhoneNumber(phoneStr) || !StringUtils.isValidPasswordLength(pwdStr)) {
            return;
        }
        getActivity().showLoading();
        String device_token = DeviceUtils.getDeviceToken(getActivity());
        // Parameters go as name=value strings, and the password is sent exactly as typed, with no
        // trimming.
        final Subscription subscription = new MyNetReq()
                .request(false, AppConfig.API_URL + "login",
                        new String[]{"cellphone=" + phoneStr,
                                "password=" + pwdStr,
                                "device_token=" + device_token
                        })
                .a(a_2.a())
                .a(new RequestErrorHandler(getActivity(), getActivity().getLoadingDialog()))
                .b(new f_2<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any stream error ends the loading state and shows the generic app_bug
                        // toast.
                        getActivity().dismissLoading();
                        getActivity().showToast(getActivity().getResources().getString(R.string.app_bug));
                    }

                    @Override
                    public void onNext(MyNetReq.Response responseObj) {
                        try {
                            JSONObject respJSON = new JSONObject(responseObj.result);
                            final int code = respJSON.getInt("code");
                            // On 200, loading is not dismissed here; the flow continues into the
                            // activity's getUserInfo.
                            if (code == 200) {
                                //获取个人信息
                                getActivity().getPref().edit().putBoolean("thirdPartUser", false).apply();
                                getActivity().getUserInfo();
                            } else {
                                getActivity().dismissLoading();
                                // Codes other than 200, 4000, 4001 and 4002 dismiss loading but
                                // show no toast.
                                if (code == 4001) {
                                    getActivity().showToast(getActivity().getResources().getString(R.string.auth_code_error));
                                }// 输入的验证码错误
                                else if (code == 4002) {
                                    getActivity().showToast(getActivity().getResources().getString(R.string.pwd_error));
                                }// 密码错误
                                else if (code == 4000) {
                                    getActivity().showToast(getActivity().getResources().getString(R.string.user_not_exist));
                                }// 用户不存在
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or that lacks an integer code, lands here:
                            // loading ends, app_bug is shown and the exception is reported.
                            getActivity().dismissLoading();
                            getActivity().showToast(getActivity().getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getActivity(), e);
                        }
                    }
                });
        getActivity().getSubscriptions().a(subscription);
        // Logged once per validated attempt, before any reply arrives, so it counts attempts
        // rather than successful logins.
        MobclickAgent.onEvent(getActivity(), "LoginPage_Login");
    }

    /**
     * Flips the flag, then swaps the eye icon and the input type together so the three stay in
     * step. TYPE_CLASS_TEXT is OR'd in because a variation flag alone carries no input class.
     */
    private void togglePasswordVisibility() {
        bPwdVisibility = !bPwdVisibility;
        ivPwdVisibility.setImageResource(bPwdVisibility ? R.mipmap.md_input_visible : R.mipmap.md_input_invisible);
        etPwd.setInputType((bPwdVisibility ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
    }

    public LoginTab(OldLoginRegActivity activity, View contentView) {
        super(activity, contentView);
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onInit has created the timer.
        if (timeCount != null) {
            timeCount.onFinish();
        }
    }

    @Override
    public void onInit() {
        etPhone = (TextInputEditText) getContentView().findViewById(R.id.et_phone);
        etPwd = (TextInputEditText) getContentView().findViewById(R.id.et_pwd);
        btnLogin = (Button) getContentView().findViewById(R.id.btn_login);
        ivPwdVisibility = (ImageView) getContentView().findViewById(R.id.iv_pwd_visibility);
        TextView tvForgotPwdThen = (TextView) getContentView().findViewById(R.id.tv_forgot_pwd_then);

        timeCount = new SmsCodeTimer(60000, 1000);

        // One watcher serves both fields and reads both fields' current text on every change, so
        // editing either one re-evaluates the button. For example, a valid phone with a too-short
        // password leaves it disabled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean bPhoneNumber = StringUtils.isPhoneNumber(etPhone.getText().toString());
                boolean bValidPwd = StringUtils.isValidPasswordLength(etPwd.getText().toString());
                btnLogin.setEnabled(bPhoneNumber && bValidPwd);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        etPhone.addTextChangedListener(textWatcher);
        etPwd.addTextChangedListener(textWatcher);

        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs after the login attempt.
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        ivPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility();
            }
        });

        tvForgotPwdThen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AuthLoginActivity.class);
                // Started from the parent activity with request code 29, so the result arrives in
                // that activity's onActivityResult, not in this tab.
                getActivity().startActivityForResult(intent, 29);
                MobclickAgent.onEvent(getActivity(), "LoginPage_ClickLoginBySms");
            }
        });
    }

    /**
     * Fills the phone field. setText fires the shared watcher, so the login button state updates
     * too. A call before onInit would hit a null field.
     */
    public void writePhoneNumber(String cellphone) {
        etPhone.setText(cellphone);
    }
}
