/*
 * Runs the phone-binding screen for a user who signed in with a third-party account. As the user
 * types, it checks the phone number and the six-digit code, and it asks for an SMS code while a
 * 60-second countdown runs. On submit it chains server calls: attemptNextStep, then checkSmsCode,
 * then checkAlreadyBound, then checkPhoneExist. An unregistered number opens
 * BindPhoneSetPwdActivity with request code 21; a registered one asks to merge, then runs
 * bindPhone and getUserInfo and finishes with RESULT_OK. One loadingDialog is shown at the start
 * and stays up across the chain until a failure path or the final step dismisses it.
 * isCountingDown is shared between the timer and the text watchers, and every Subscription is
 * added to the inherited subscriptions.
 */
package com.yn.oblerex.activity.bind;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.subscriber.RequestErrorHandler;
import com.yn.oblerex.subscriber.ResponseParser;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.net.MyNetReq.Response;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.utils.SmsCodeTimer;
import com.yn.oblerex.view.SoftListenLinearLayout;
import com.yn.oblerex.view.keyboard.SoftKeyboardListener;

import java.util.Locale;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Func1;

public class BindPhoneActivity extends OldBaseActivity implements SoftKeyboardListener {

    private ImageView ivBindPhone;
    private EditText etPhone;
    private EditText etAuth;
    private Button btnNext;
    private TextView tvSendAuth;
    private TextView tvLogout;
    private TextView tvBindType;
    /**
     * Countdown for the send-code label, created in initView and cancelled in destroy.
     * startSendAuth binds it to tvSendAuth before starting it, so onFinish has a view to reset.
     */
    private CustomTimeCount timeCount;
    /**
     * Set true in startSendAuth and false in CustomTimeCount.onFinish. textWatcherAuth reads it so
     * that editing the phone cannot re-enable the send label mid-countdown.
     */
    private boolean isCountingDown = false;
    /**
     * Base width of the image, captured on the first layout pass that has a non-zero width. It
     * stays 0 until then, so a keyboard animation that runs earlier would scale the image to 0 by
     * 0.
     */
    private int iBindPhoneSize;
    /**
     * One dialog shared by every request step. Each branch that ends the flow dismisses it, and
     * each branch that continues to the next request leaves it showing.
     */
    private LoadingDialog loadingDialog;

    @Override
    public int bindLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void destroy() {
        if (timeCount != null)
            timeCount.cancel();
    }

    @Override
    public void doBusiness(Context mContext) {
        // textWatcherNext goes on both fields because the Next button depends on both values.
        // textWatcherAuth goes only on the phone field because the send label depends only on the
        // phone and the countdown.
        etPhone.addTextChangedListener(textWatcherNext);
        etAuth.addTextChangedListener(textWatcherNext);
        etPhone.addTextChangedListener(textWatcherAuth);
        etAuth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptNextStep();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs after attemptNextStep.
                return false;
            }
        });

        // Same label that CustomTimeCount.onFinish restores when the countdown ends.
        tvSendAuth.setText("发送验证码");

        tvSendAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSendAuth(etPhone.getText().toString());
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptNextStep();
            }
        });

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDlg();
            }
        });

        // strType stays empty when the user is not a third-party user or the type is not 1 to 3,
        // so the formatted label then shows nothing in the name slot.
        String strType = "";
        if (pref.getBoolean("thirdPartUser", false)) {
            switch (pref.getInt("thirdPartType", 0)) {
                case 1:
                    strType = "微信";
                    break;
                case 2:
                    strType = "微博";
                    break;
                case 3:
                    strType = "淘宝";
                    break;
            }
        }

        tvBindType.setText(String.format(Locale.CHINESE, "您现在使用的是%s账号", strType));
    }

    private void showLogoutDlg() {
        // The null negative listener only closes the dialog. Only the positive button calls
        // logout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeAlert);
        builder.setTitle(getResources().getString(R.string.switch_account));
        builder.setMessage(getResources().getString(R.string.sure_logout_current_account));
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.show();
    }

    /**
     * Shows the loading dialog and posts the device token to the logout endpoint. On a response it
     * stores "0" as the local token and opens the login screen. onError only dismisses the dialog,
     * so the user stays on this screen.
     */
    private void logout() {
        loadingDialog.show(getContext());
        Subscription subscription =
                new MyNetReq()
                .request(false, AppConfig.apiBaseUrl + "Oauth/logout/",
                        new String[]{"device_token=" + DeviceUtils.getDeviceToken(getContext())})
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, loadingDialog))
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Response response) {
                        loadingDialog.dismiss();

                        logoutThirdPart();

                        AppUtils.saveLocalToken(pref, "0");

                        AppUtils.goToLogin(getContext());
                    }
                });
        subscriptions.add(subscription);
    }

    private void logoutThirdPart() {
        if (pref.getBoolean("thirdPartUser", false)) {
            switch (pref.getInt("thirdPartType", 0)) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
        }
    }

    /**
     * Every way of closing this screen runs through here, including the success path in
     * getUserInfo and the request-21 result, so each gets the same slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    @Override
    public void initParams(Bundle parms) {
        setActionbarTitle(getResources().getString(R.string.bind_phone));
        // The dialog must exist before any request method calls show or dismiss on it, and this is
        // where it is created.
        loadingDialog = new LoadingDialog();
    }

    @Override
    public void initView() {
        setBackArrowVisible();

        ivBindPhone = findViewById(R.id.iv_bind_phone);

        etPhone = findViewById(R.id.et_phone);
        etAuth = findViewById(R.id.et_auth);
        btnNext = findViewById(R.id.btn_next);
        tvSendAuth = findViewById(R.id.tv_send_auth);
        tvLogout = findViewById(R.id.tv_logout);
        tvBindType = findViewById(R.id.tv_bind_type);

        ((SoftListenLinearLayout)findViewById(R.id.activity_bind_phone)).setOnSoftKeyboardListener(this);

        // 60000 ms total with a tick every 1000 ms gives 60 ticks before onFinish.
        timeCount = new CustomTimeCount(60000L, 1000L);

        // Width is 0 before the first layout. The listener waits for a pass with width > 0, stores
        // it once and then removes itself, so later size changes made by the keyboard animations
        // never overwrite the base size.
        ivBindPhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ivBindPhone.getWidth() > 0) {
                    iBindPhoneSize = ivBindPhone.getWidth();
                    ivBindPhone.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21 is the request code checkPhoneExist uses to start BindPhoneSetPwdActivity. RESULT_OK
        // from that screen is passed on to this screen's caller, and this screen closes.
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void resume() {
    }

    /**
     * SmsCodeTimer subclass that, when time runs out, clears the shared countdown flag and
     * restores the send label.
     */
    private class CustomTimeCount extends SmsCodeTimer {
        CustomTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Cleared first so that the enabled check below sees the countdown as over. The label
            // is then enabled only if the phone field still holds a valid number.
            isCountingDown = false;

            if (getBtn() != null) {
                getBtn().setText("发送验证码");
                getBtn().setEnabled(StringUtils.isPhoneNumber(etPhone.getText().toString())
                        && !isCountingDown);
            }
        }
    }

    /**
     * Keeps the send-code label enabled only while the phone field is valid and no countdown is
     * running.
     */
    private TextWatcher textWatcherAuth = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field directly rather than s, so the result is the same whichever edit
            // fired the callback.
            boolean bPhone = StringUtils.isPhoneNumber(etPhone.getText().toString());
            tvSendAuth.setEnabled(bPhone && !isCountingDown);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Enables Next only when the phone is valid and the code passes isSixDigitCode.
     */
    private TextWatcher textWatcherNext = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher is attached to both fields, so s may be either one. Both fields are
            // re-read so that each change re-evaluates the full condition.
            boolean bPhone = StringUtils.isPhoneNumber(etPhone.getText().toString());
            boolean bAuth = StringUtils.isSixDigitCode(etAuth.getText().toString());
            btnNext.setEnabled(bPhone && bAuth);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Entry point for both the Next button and the keyboard Done action. Done can fire while the
     * button is disabled, so the same checks the watcher applies are repeated here before any
     * request is sent.
     */
    private void attemptNextStep() {
        String strPhone = etPhone.getText().toString();
        String strAuth = etAuth.getText().toString();

        if (!StringUtils.isPhoneNumber(strPhone) || !StringUtils.isSixDigitCode(strAuth))
            return;

        // Shown once here and kept through checkSmsCode, checkAlreadyBound and into
        // checkPhoneExist, which dismisses it.
        loadingDialog.show(getContext());

        checkSmsCode(strPhone, strAuth);
    }

    /**
     * Validates the SMS code with the server. The filter handles transport-level errors (errCode
     * != 0): it dismisses the dialog, shows the request_error entry at index errCode, and stops
     * the item. Only errCode 0 reaches onNext, where the JSON "code" decides the next step.
     */
    private void checkSmsCode(final String phone, final String code) {
        Subscription subscription =
                new MyNetReq()
                .request(false, AppConfig.apiBaseUrl + "Oauth/validateSmsCode",
                        new String[]{"cellphone=" + phone, "msg_code=" + code})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Response, Boolean>() {
                    @Override
                    public Boolean call(Response response) {
                        if (response.errCode != 0) {
                               String[] asRet = getResources().getStringArray(R.array.request_error);
                            loadingDialog.dismiss();
                               showToast(asRet[response.errCode]);
                        }

                        return response.errCode == 0;
                    }
                })
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Response response) {
                        try {
                            // A body that is not JSON, or that has no int "code", throws and falls
                            // into the catch below, which dismisses the dialog and reports the
                            // exception.
                            JSONObject result = new JSONObject(response.result);
                            int iStatus = result.getInt("code");
                            if (iStatus == 200) {
                                // The dialog stays up on this branch. The third-party type
                                // defaults to 1 here when the preference is missing, whereas
                                // doBusiness defaults it to 0.
                                checkAlreadyBound(phone, pref.getInt("thirdPartType", 1));
                            } else {
                                loadingDialog.dismiss();
                                showToast(getResources().getString(R.string.auth_code_error));
                            }
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.app_bug));

                            AppUtils.reportException(getContext(), e);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 是否可以绑定，请求服务器
     */
    private void checkAlreadyBound(final String phone, final int type) {
        // Asks the legacy endpoint whether this phone may be bound for the given type. 200
        // continues to checkPhoneExist, 4000 reports that the phone is already bound, and any
        // other code shows bind_fail. Every branch except 200 dismisses the dialog.
        Subscription subscription =
                new MyNetReq()
                .request(false, AppConfig.apiLegacyUrl + "bindable",
                        new String[]{"cellphone=" + phone, "type=" + type})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, loadingDialog))
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Response response) {
                        try {
                            JSONObject jResult = new JSONObject(response.result);
                            int code = jResult.getInt("code");

                            if (code == 200) {
                                checkPhoneExist(phone);
                            } else if (code == 4000) {
                                loadingDialog.dismiss();
                                String platform = "";
                                // Maps type 1, 2 or 3 to a platform name. Any other value leaves
                                // platform empty.
                                switch (type) {
                                    case 1:
                                        platform = "微信";
                                        break;
                                    case 2:
                                        platform = "微博";
                                        break;
                                    case 3:
                                        platform = "淘宝";
                                        break;
                                }
                                // String.replace swaps every occurrence of the
                                // phone_already_bind_replace text inside the phone_already_bind
                                // message for the platform name.
                                showToast(getResources().getString(R.string.phone_already_bind)
                                        .replace(getResources().getString(R.string.phone_already_bind_replace), platform));
                            } else {
                                loadingDialog.dismiss();
                                showToast(getResources().getString(R.string.bind_fail));
                            }
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Checks whether the phone is already registered. The dialog is dismissed before the status is
     * read because both outcomes hand off to the user: a confirm dialog or another screen. Status
     * codes other than 200 and 4000 end the flow with no message.
     */
    private void checkPhoneExist(final String phone) {
        Subscription subscription =
                new MyNetReq()
                .request(false, AppConfig.apiBaseUrl + "Oauth/isRegisterCellphone/", new String[]{"cellphone=" + phone})
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, loadingDialog))
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Response response) {
                        loadingDialog.dismiss();

                        try {
                            JSONObject result = new JSONObject(response.result);
                            int iStatus = result.getInt("code");
                            if (iStatus == 200) {
                                // 200 means the number already has an account, so the user is
                                // asked whether to merge into it.
                                showIfBindDlg(phone);
                            } else if (iStatus == 4000) {
                                //手机号未注册，去设置密码
                                Intent intent = new Intent(getContext(), BindPhoneSetPwdActivity.class);
                                intent.putExtra("cellphone", phone);
                                // The result for 21 returns in onActivityResult, which finishes
                                // this screen when it is RESULT_OK.
                                startActivityForResult(intent, 21);
                            }
                        } catch (Exception e) {
                            showToast(getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Binds the phone to the current account. ResponseParser turns the raw response into an
     * ApiResult, and parse failures arrive in onError. A response code of 200 moves on to
     * getUserInfo with the dialog still showing; any other code dismisses it and shows bind_fail.
     */
    private void bindPhone(String phone) {
        Subscription subscription =
                new MyNetReq()
                .request(false, AppConfig.apiLegacyUrl + "bind/cellphone", new String[]{"cellphone=" + phone})
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, loadingDialog))
                .compose(new ResponseParser(new TypeToken<CommonData<User<UserInfo>>>() {}))
                .subscribe(new Subscriber<ApiResult<User<UserInfo>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        showToast(getResources().getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), e);
                    }

                    @Override
                    public void onNext(ApiResult<User<UserInfo>> userApiResult) {
                        if (userApiResult.getRespCodeOrDefault() == 200) {
                            getUserInfo();
                        } else {
                            showToast(getResources().getString(R.string.bind_fail));
                            loadingDialog.dismiss();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Reloads the user after binding. onNext caches the user and sets the token and loginedUser;
     * onCompleted, which runs after onNext, dismisses the dialog and closes the screen with
     * RESULT_OK. RequestErrorHandler gets null here instead of the dialog, so onError here does
     * the dismissal.
     */
    private void getUserInfo() {
        Subscription subscription =
                new MyNetReq()
                .request(true, AppConfig.apiLegacyUrl + "user/info")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, null))
                .compose(new ResponseParser(new TypeToken<CommonData<User<UserInfo>>>() {}))
                .subscribe(new Subscriber<ApiResult<User<UserInfo>>>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();

                        showToast(getResources().getString(R.string.bind_success));

                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();

                        showToast(getResources().getString(R.string.get_userinfo_fail));

                        AppUtils.reportException(getContext(), e);
                    }

                    @Override
                    public void onNext(ApiResult<User<UserInfo>> userApiResult) {
                        if (userApiResult.getRespCodeOrDefault() == 200) {
                            User<UserInfo> user = userApiResult.getPayload();
                            LegacyLocalCache.getInstance().saveUser(user);
                            // The user id, turned into a String by concatenation, becomes the
                            // stored local token, replacing any earlier token value.
                            AppUtils.saveLocalToken(pref, "" + user.getUid());

                            // Updates the inherited loginedUser field so later code in the base
                            // class sees the refreshed user.
                            loginedUser = user;

                            // Profile info is cached only when isComplete is non-zero and the info
                            // list has at least one entry. Only the first entry is saved.
                            if (user.getIsComplete().intValue() != 0 && user.info != null && user.info.size() > 0) {
                                UserInfo userInfo = user.info.get(0);
                                LegacyLocalCache.getInstance().saveUserInfo(userInfo);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Asks whether to merge into the existing account for this phone. Cancel ends the flow. Yes
     * shows the loading dialog again, because checkPhoneExist already dismissed it, and then calls
     * bindPhone.
     */
    private void showIfBindDlg(final String phone) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.AppThemeAlert);
        builder.setTitle(getResources().getString(R.string.combine_account));
        builder.setMessage(getResources().getString(R.string.already_exist_need_bind));
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.show(getContext());
                bindPhone(phone);
            }
        });
        builder.show();
    }

    private void startSendAuth(String strPhone) {
        // An invalid number returns before the timer starts, so the countdown flag stays false.
        if (!StringUtils.isPhoneNumber(strPhone))
            return;

        // The label must be bound before start so that CustomTimeCount.onFinish can reset it
        // through getBtn.
        timeCount.setBtn(tvSendAuth);
        timeCount.start();
        isCountingDown = true;

        // The countdown is already running when this request is sent, so a failed send still waits
        // out the 60 seconds.
        sendAuth(strPhone);
    }

    @Override
    public void onSoftKeyboardShow() {
        // Shrinks the image from full size to 70% over 300 ms. For example, a base of 300 px ends
        // at (int)(300 * 0.7) = 210 px.
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.7f);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams ivBindPhoneLayout = ivBindPhone.getLayoutParams();
                // Width and height both come from the captured width, so the image is square for
                // every animation frame.
                ivBindPhoneLayout.width = (int) (iBindPhoneSize * f);
                ivBindPhoneLayout.height = (int) (iBindPhoneSize * f);
                ivBindPhone.setLayoutParams(ivBindPhoneLayout);
            }
        });
        va.start();
    }

    @Override
    public void onSoftKeyboardHide() {
        // Reverses the show animation from 70% back to the captured base size. Because values are
        // taken from iBindPhoneSize and not from the current size, repeated show and hide cycles
        // do not drift.
        ValueAnimator va = ValueAnimator.ofFloat(0.7f, 1.0f);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams ivBindPhoneLayout = ivBindPhone.getLayoutParams();
                ivBindPhoneLayout.width = (int) (iBindPhoneSize * f);
                ivBindPhoneLayout.height = (int) (iBindPhoneSize * f);
                ivBindPhone.setLayoutParams(ivBindPhoneLayout);
            }
        });
        va.start();
    }

    /**
     * 请求服务器，发送短信验证码
     *
     * @param phone 手机号
     */
    private void sendAuth(String phone) {
        // Sends the SMS code request. The filter toasts the request_error entry for errCode != 0,
        // and successful responses are not read. subscribe() is called with no callbacks, so
        // nothing else happens when the call returns.
        Subscription subscription =
                new MyNetReq()
                .request(false, AppConfig.apiBaseUrl + "Oauth/sentSmsCode", new String[]{"cellphone=" + phone})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Response, Boolean>() {
                    @Override
                    public Boolean call(Response response) {
                        if (response.errCode != 0) {
                            String[] asRet = getResources().getStringArray(R.array.request_error);
                            showToast(asRet[response.errCode]);
                        }

                        return response.errCode == 0;
                    }
                })
                .subscribe();
        subscriptions.add(subscription);
    }
}
