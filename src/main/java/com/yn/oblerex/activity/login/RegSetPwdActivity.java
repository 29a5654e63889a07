/*
 * Second registration step: it takes the phone number from the launching screen, sends an SMS code
 * to it as soon as the page is set up, and lets the user enter that six-digit code and a password
 * before submitting both to the legacy login endpoint. initParams reads the phone number and
 * creates the loading dialog. initView binds the views and builds the resend timer. doBusiness
 * wires the listeners and fires the first send, so the later steps depend on fields set by the
 * earlier ones. Both network calls follow one pattern: a transport error is shown as a toast and
 * filtered out, and then the "code" field of the JSON body decides the outcome. A code of 200 on
 * submit ends the activity with RESULT_OK.
 */
package com.yn.oblerex.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.SmsCodeTimer;
import com.yn.oblerex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Activity to set password
 * RegSetPwdPage
 */
public class RegSetPwdActivity extends OldBaseActivity {
    /**
     * Phone number read from the "phone_code" extra; it is used for the masked notice, for every
     * code send and for the final submit.
     */
    private String phoneCode;
    private TextInputEditText etAuth,etPwd;
    private Button btnConfirm;
    private ImageView ivPwdVisibility;
    private TextView tvSendAuth;
    private LoadingDialog loadingDialog;
    /**
     * Resend countdown, built in initView and bound to tvSendAuth on each send; destroy cancels
     * it.
     */
    private SmsCodeTimer timeCount;
    /**
     * Starts false, which matches a masked password field; togglePasswordVisibility flips it.
     */
    private boolean bPwdVisibility = false;
    /**
     * One watcher is attached to both fields, so it ignores which field changed and re-reads both
     * texts each time.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isAuthValid = StringUtils.isSixDigitCode(etAuth.getText().toString());
            boolean isPwdValid = StringUtils.isValidPasswordLength(etPwd.getText().toString());

            // The button stays disabled unless both checks pass; for example, a five-digit code
            // keeps it disabled whatever the password is.
            btnConfirm.setEnabled(isAuthValid && isPwdValid);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Submits the phone, password, code and device token; it is called from the confirm button and
     * from the keyboard's done action.
     */
    private void attemptReg() {
        String pwd = etPwd.getText().toString();
        String auth = etAuth.getText().toString();

        // The input is checked again here because the done action on etPwd calls this method even
        // while the button is disabled; invalid input returns silently and sends no request.
        if (!StringUtils.isValidPasswordLength(pwd)) return;
        if (!StringUtils.isSixDigitCode(auth)) return;

        String deviceToken = DeviceUtils.getDeviceToken(getContext());

        loadingDialog.show(getContext());
        // Parameters are sent as "key=value" strings, with the phone taken from phoneCode rather
        // than from a field on this screen; results are observed on the main thread, so the
        // toasts, dialog and finish calls below run on the UI thread.
        Subscription subscription = new MyNetReq().request(false,
                AppConfig.apiLegacyUrl + "login",
                new String[]{
                        "cellphone=" + phoneCode,
                        "password=" + pwd,
                        "msg_code=" + auth,
                        "device_token=" + deviceToken
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        // A non-zero errCode picks its toast from the request_error array by index
                        // (errCode 2 shows the third entry), and returning false drops the
                        // response, so onNext only sees errCode 0.
                        if (response.errCode != 0) {
                            String[] errorList = getResources().getStringArray(R.array.request_error);
                            showToast(errorList[response.errCode]);
                        }

                        return response.errCode == 0;
                    }
                })
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    // Runs once the request completes, so the dialog also closes for server codes
                    // that onNext does not act on.
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        try {
                            JSONObject jobj = new JSONObject(response.result);
                            // getInt throws when "code" is missing or is not a number; the catch
                            // below turns that into the app_bug toast and an exception report.
                            int resultCode = jobj.getInt("code");

                            if (resultCode == 200) {
                                // A successful registration stores thirdPartUser as false in the
                                // preferences before the screen closes.
                                pref.edit().putBoolean("thirdPartUser", false).apply();
                                loadingDialog.dismiss();
                                completeReg();
                            } else if (resultCode == 4001) {
                                showToast(getResources().getString(R.string.auth_code_error));
                            }
                        } catch (Exception e) {
                            showToast(getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                });
        subscriptions.add(subscription);

        // The analytics event is logged as soon as the request is issued, before any response
        // arrives.
        MobclickAgent.onEvent(getContext(), "RegPage_Step2_Reg_Ok");
    }

    /**
     * RESULT_OK reports to the screen that started this one for a result that registration
     * finished.
     */
    private void completeReg() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Asks the server to text a code to phoneNum, using the same filter and main-thread chain as
     * attemptReg; code 200 only shows a confirmation toast, and unlike attemptReg this method
     * catches only JSONException.
     */
    private void sendAuth(String phoneNum) {
        Subscription subscription = new MyNetReq().request(false,
                AppConfig.apiBaseUrl + "Oauth/sentSmsCode",
                new String[]{
                        "cellphone=" + phoneNum
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        if (response.errCode != 0) {
                            String[] errorList = getResources().getStringArray(R.array.request_error);
                            showToast(errorList[response.errCode]);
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
                            JSONObject jobj = new JSONObject(response.result);
                            int resultCode = jobj.getInt("code");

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
    }

    /**
     * The countdown is bound and started before the request is sent, so it runs whether or not the
     * send succeeds.
     */
    private void startSendAuth(String phoneNum) {
        timeCount.setBtn(tvSendAuth);
        timeCount.start();
        sendAuth(phoneNum);
    }

    private void togglePasswordVisibility() {
        bPwdVisibility = !bPwdVisibility;
        ivPwdVisibility.setImageResource(bPwdVisibility ? R.mipmap.md_input_visible : R.mipmap.md_input_invisible);
        // Each variation is combined with TYPE_CLASS_TEXT, because a variation on its own carries
        // no input class.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | (bPwdVisibility ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    @Override
    public void destroy() {
        // The null check covers destroy running before initView has built the timer.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Override
    public void doBusiness(Context context) {
        // The first code goes out as soon as the page is set up, without waiting for a tap.
        startSendAuth(phoneCode);
        tvSendAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSendAuth(phoneCode);
                MobclickAgent.onEvent(getContext(), "RegPage_Step2_Send_Again");
            }
        });

        etAuth.addTextChangedListener(textWatcher);
        etPwd.addTextChangedListener(textWatcher);

        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptReg();
                }
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs after the submit attempt.
                return false;
            }
        });

        ivPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptReg();
            }
        });
    }

    @Override
    public void initParams(Bundle parms) {
        String actionbarTitle = getResources().getString(R.string.reg_uullnn);
        setActionbarTitle(actionbarTitle);

        Intent intent = getIntent();
        // Read under the "phone_code" key, which LoginRegActivity.toRegSetPwdPage writes.
        phoneCode = intent.getStringExtra("phone_code");
        loadingDialog = new LoadingDialog();
    }

    @Override
    public void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvAlreadySend = (TextView) findViewById(R.id.tv_already_send);
        etAuth = (TextInputEditText) findViewById(R.id.et_auth);
        etPwd = (TextInputEditText) findViewById(R.id.et_pwd);
        tvSendAuth = (TextView) findViewById(R.id.tv_send_auth);
        ivPwdVisibility = (ImageView) findViewById(R.id.iv_pwd_visibility);
        btnConfirm = (Button) findViewById(R.id.btn_reg_confirm);

        // Relies on phoneCode having been set in initParams before this method runs.
        String phoneNumberText = StringUtils.maskPhoneNumber(phoneCode);
        tvAlreadySend.setText("已发送验证码至" + phoneNumberText + ",请查收");

        // Created here, after tvSendAuth is found, because doBusiness binds the timer to that view
        // straight away.
        timeCount = new SmsCodeTimer(60000, 1000);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_reg_set_pwd;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void resume() {

    }
}
