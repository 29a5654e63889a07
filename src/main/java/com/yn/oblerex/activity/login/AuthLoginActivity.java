/*
 * Implements login with a phone number and a six-digit SMS code through OldBaseActivity's hooks:
 * initView looks up the fields and builds a 60-second countdown, and doBusiness, which needs
 * those, wires the listeners. Two text watchers enable the login and send-code buttons only for
 * valid input. isCountingDown is shared by the send path, the phone watcher and the timer's
 * onFinish, so sending stays disabled during a countdown. Both network calls go through MyNetReq
 * and drop transport failures in a filter that shows an error toast. A successful login stores a
 * flag in pref and closes with RESULT_OK.
 */
package com.yn.oblerex.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.utils.SmsCodeTimer;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Func1;

public class AuthLoginActivity extends OldBaseActivity {
    private TextInputEditText etPhone, etAuth;
    private TextView tvSendAuth; //输入手机号 发送验证码
    private Button btnLogin;
    /**
     * Set when a countdown starts and cleared only in CustomTimeCount.onFinish; while true, the
     * phone watcher keeps the send button disabled.
     */
    private boolean isCountingDown = false;
    private CustomTimeCount timeCount;
    private LoadingDialog loadingDialog;

    @Override
    public int bindLayout() {
        return R.layout.activity_auth_login;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        this.setActionbarTitle("验证码登录");
        loadingDialog = new LoadingDialog();
    }

    @Override
    public void initView() {
        super.setBackArrowVisible();
        etPhone = (TextInputEditText) findViewById(R.id.et_phone);
        etAuth = (TextInputEditText) findViewById(R.id.et_auth);
        tvSendAuth = (TextView) findViewById(R.id.tv_send_auth);
        btnLogin = (Button) findViewById(R.id.btn_login);
        // 60000 ms in total with 1000 ms ticks, so one countdown lasts about 60 ticks.
        timeCount = new CustomTimeCount(60000, 1000);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The login watcher goes on both fields because the login button depends on both; the send
        // watcher goes only on the phone field because sending depends only on the number.
        etPhone.addTextChangedListener(textWatcherLogin);
        etAuth.addTextChangedListener(textWatcherLogin);
        etPhone.addTextChangedListener(textWatcherAuth);

        etAuth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of the done key still runs after the login attempt.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }

                return false;
            }
        });
        tvSendAuth.setText("发送验证码");

        tvSendAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSendAuth(etPhone.getText().toString());
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Cancelling keeps onFinish from touching this screen's views after it is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    private void attemptLogin() {
        String phone = etPhone.getText().toString();
        String msgCode = etAuth.getText().toString();
        // Validated again because the keyboard's done key reaches here without passing the login
        // button's enabled state; invalid input returns silently, with no dialog and no request.
        if (StringUtils.isPhoneNumber(phone) && StringUtils.isSixDigitCode(msgCode)) {
            loadingDialog.show(this.getContext());

            String deviceToken = DeviceUtils.getDeviceToken(this.getContext());
            // Sends cellphone, msg_code and device_token as key=value strings to the legacy login
            // endpoint.
            Subscription subscription = new MyNetReq()
                    .request(false, AppConfig.apiLegacyUrl + "login", new String[]{"cellphone=" + phone, "msg_code=" + msgCode, "device_token=" + deviceToken})
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<MyNetReq.Response, Boolean>() {
                        @Override
                        public Boolean call(MyNetReq.Response response) {
                            // errCode is used directly as an index into the request_error string
                            // array, so any nonzero value must fall within that array; failed
                            // responses are dropped here and never reach onNext.
                            if (response.errCode != 0) {
                                String[] requestErrors = getResources().getStringArray(R.array.request_error);
                                showToast(requestErrors[response.errCode]);
                            }

                            return response.errCode == 0;
                        }
                    })
                    .subscribe(new Subscriber<MyNetReq.Response>() {
                        @Override
                        public void onCompleted() {
                            // When the filter drops a response, onNext never runs, so this dismiss
                            // is what closes the loading dialog once the stream completes.
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(MyNetReq.Response response) {
                            loadingDialog.dismiss();
                            try {
                                JSONObject result = new JSONObject(response.result);
                                int resultCode = result.getInt("code");
                                // The server's result code: 200 succeeds, 4001, 4002 and 4000 show
                                // specific messages, and any other code shows nothing.
                                if (resultCode == 200) {
                                    // Marks the session as a phone login rather than a third-party
                                    // one before the screen closes.
                                    pref.edit().putBoolean("thirdPartUser", false).apply();
                                    completeLogin();
                                } else if (resultCode == 4001) {
                                    showToast(getResources().getString(R.string.auth_code_error));
                                } else if (resultCode == 4002) {
                                    showToast(getResources().getString(R.string.pwd_error));
                                } else if (resultCode == 4000) {
                                    showToast(getResources().getString(R.string.user_not_exist));
                                }
                            } catch (Exception e) {
                                showToast(getResources().getString(R.string.app_bug));
                                AppUtils.reportException(getContext(), e);
                            }
                        }
                    });
            subscriptions.add(subscription);

            MobclickAgent.onEvent(getContext(), "LoginPage_Login");
        }
    }

    /**
     * 登录成功，设置结果并关闭此页面
     */
    private void completeLogin() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 发送验证码
     *
     * @param mobile 手机号
     */
    private void sendAuth(final String mobile) {
        // Uses apiBaseUrl, unlike the login request, and shows a confirmation only when the server
        // answers 200; other codes are ignored.
        Subscription subscription = new MyNetReq()
                .request(false, AppConfig.apiBaseUrl + "Oauth/sentSmsCode", new String[]{"cellphone=" + mobile})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        if (response.errCode != 0) {
                            String[] requestErrors = getResources().getStringArray(R.array.request_error);
                            showToast(requestErrors[response.errCode]);
                        }

                        return response.errCode == 0;
                    }
                })
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        try {
                            JSONObject result = new JSONObject(response.result);
                            int resultCode = result.getInt("code");
                            if (resultCode == 200) {
                                showToast(getResources().getString(R.string.auth_code_already_send));
                            }
                        } catch (JSONException e) {
                            showToast(getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                });
        subscriptions.add(subscription);

        MobclickAgent.onEvent(getContext(), "LoginPage_SendSms");
    }

    private void startSendAuth(String phoneNum) {
        // An invalid number does nothing. The countdown and the flag start before the request is
        // sent, so sending stays held for the full countdown even if the request fails.
        if (StringUtils.isPhoneNumber(phoneNum)) {
            timeCount.setBtn(tvSendAuth);
            timeCount.start();
            isCountingDown = true;
            sendAuth(phoneNum);
        }
    }

    private TextWatcher textWatcherLogin = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean phoneValid = StringUtils.isPhoneNumber(etPhone.getText().toString());
            boolean authCodeValid = StringUtils.isSixDigitCode(etAuth.getText().toString());
            btnLogin.setEnabled(phoneValid && authCodeValid);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher textWatcherAuth = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: a valid number with isCountingDown true gives false, so typing during a
            // countdown cannot re-enable sending.
            tvSendAuth.setEnabled(StringUtils.isPhoneNumber(etPhone.getText().toString()) && !isCountingDown);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 验证码倒计时
     */
    private class CustomTimeCount extends SmsCodeTimer {
        CustomTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Cleared first so the enabled check below can pass; if a valid phone number is still
            // entered, the button becomes clickable again.
            isCountingDown = false;
            // Guarded because the button is attached only in startSendAuth.
            if (getBtn() != null) {
                getBtn().setText("发送验证码");
                getBtn().setEnabled(StringUtils.isPhoneNumber(etPhone.getText().toString()) && !isCountingDown);
            }

        }
    }
}
