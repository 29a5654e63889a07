/*
 * Lets a user set a password for the phone number passed in from the previous screen, then binds
 * that number to their account. The confirm button and the keyboard's Done action both go through
 * attemptBindPhone, which shows a loading dialog and posts the number and password. On a 200
 * response, getUserInfo fetches the profile, caches it and finishes with RESULT_OK. The loading
 * dialog stays up across both requests and is dismissed on each terminal branch. Both requests are
 * held in one CompositeSubscription that destroy unsubscribes, and the password icon shrinks and
 * grows as the soft keyboard shows and hides.
 */
package com.yn.oblerex.activity.bind;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.view.SoftListenLinearLayout;
import com.yn.oblerex.view.keyboard.SoftKeyboardListener;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class BindPhoneSetPwdActivity extends OldBaseActivity implements SoftKeyboardListener {

    private TextInputEditText etPwd;
    private ImageView ivSetPwd;
    private ImageView ivPwdVisibility;
    private Button btnConfirm;
    private SoftListenLinearLayout content;
    /**
     * Full width in pixels of the password icon, captured once from its first layout with a
     * positive width; the keyboard animations scale the icon relative to it, and it is 0 until
     * that layout happens.
     */
    private int iBindPhoneSize;
    /**
     * Holds every in-flight request so destroy can cancel them together; an Rx composite
     * unsubscribes anything added to it after it has itself been unsubscribed.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private LoadingDialog loadingDialog;
    /**
     * Phone number to bind, read from the launching intent and kept across recreation through the
     * saved instance state.
     */
    private String cellphone;
    /**
     * Whether the password is shown as plain text; it starts false, so the field opens masked.
     */
    private boolean bPwdVisibility = false;

    @Override
    public int bindLayout() {
        return R.layout.activity_bind_phone_set_pwd;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        setBackArrowVisible();
        etPwd = (TextInputEditText) findViewById(R.id.et_pwd);
        ivSetPwd = (ImageView) findViewById(R.id.iv_set_pwd);
        ivPwdVisibility = (ImageView) findViewById(R.id.iv_pwd_visibility);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        content = (SoftListenLinearLayout) findViewById(R.id.activity_bind_phone_set_pwd);

    }

    @Override
    public void initParams(Bundle params) {
        setActionbarTitle(getResources().getString(R.string.set_pwd));
        loadingDialog = new LoadingDialog();

        Intent intent = getIntent();
        cellphone = intent.getStringExtra("cellphone");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation, the saved number replaces the one read from the intent; if the key is
        // absent, the literal "none" is used.
        cellphone = savedInstanceState.getString("cellphone", "none");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cellphone", cellphone);
    }

    @Override
    public void doBusiness(Context mContext) {

        ivPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit so the button tracks the current text; deleting characters
                // until the helper rejects the length disables the button at once.
                btnConfirm.setEnabled(StringUtils.isValidPasswordLength(etPwd.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false leaves the event to the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptBindPhone();
                }
                return false;
            }
        });
        ivSetPwd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Layout passes can report width 0 before the view is measured, so the listener
                // stays registered until a positive width arrives, then removes itself so the size
                // is read only once.
                if (ivSetPwd.getWidth() > 0) {
                    iBindPhoneSize = ivSetPwd.getWidth();
                    ivSetPwd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptBindPhone();
            }
        });
        // Registers this activity for the keyboard show and hide callbacks that drive the icon
        // animations.
        content.setOnSoftKeyboardListener(this);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Cancelling here keeps network callbacks from touching the dialog or finishing the
        // activity after it has been torn down.
        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    private void togglePasswordVisibility() {
        bPwdVisibility = !bPwdVisibility;
        ivPwdVisibility.setImageResource(bPwdVisibility ? R.mipmap.md_input_visible : R.mipmap.md_input_invisible);
        // Keeping TYPE_CLASS_TEXT and swapping only the variation switches between masked and
        // plain display without changing the keyboard class.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | (bPwdVisibility ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    private void attemptBindPhone() {
        String password = etPwd.getText().toString();
        // The length is checked again here because the Done action bypasses the button's enabled
        // state; an invalid length does nothing and shows no message.
        if (StringUtils.isValidPasswordLength(password)) {
            loadingDialog.show(getContext());
            bindPhone(cellphone, password);
        }
    }

    @Override
    public void onSoftKeyboardShow() {
        // Scales the icon from full size to 70% over 300 ms; with a captured width of 200 px it
        // ends at 140 by 140, and both dimensions come from the width, so the icon stays square.
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.7f);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = ivSetPwd.getLayoutParams();
                layoutParams.width = (int) (iBindPhoneSize * value);
                layoutParams.height = (int) (value * iBindPhoneSize);
                ivSetPwd.setLayoutParams(layoutParams);
            }
        });
        va.start();
    }

    @Override
    public void onSoftKeyboardHide() {
        // Reverses the show animation, growing the icon from 70% back to the captured full size,
        // for example from 140 px back to 200 px.
        ValueAnimator va = ValueAnimator.ofFloat(0.7f, 1.0f);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = ivSetPwd.getLayoutParams();
                layoutParams.width = (int) (iBindPhoneSize * value);
                layoutParams.height = (int) (value * iBindPhoneSize);
                ivSetPwd.setLayoutParams(layoutParams);
            }
        });
        va.start();
    }

    private void bindPhone(String cellPhone, String password) {
        // Sends the number and password as form fields; results arrive on the main thread so the
        // callbacks can update the dialog and show toasts.
        Subscription subscription = new MyNetReq()
                .request(false, AppConfig.apiLegacyUrl + "bind/cellphone", new String[]{"cellphone=" + cellPhone, "password=" + password})
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, loadingDialog))
                .compose(new ResponseParser(new TypeToken<CommonData<User<UserInfo>>>() {
                }))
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
                    public void onNext(ApiResult<User<UserInfo>> result) {
                        // Only response code 200 moves on to fetching the profile, and the dialog
                        // is left showing so it spans both requests.
                        if (result.getRespCodeOrDefault() == 200) {
                            getUserInfo();
                        } else {
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.bind_fail));
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void getUserInfo() {
        // Called only after a successful bind, so the cached user reflects the newly bound
        // account.
        Subscription subscription = new MyNetReq()
                .request(true, AppConfig.apiLegacyUrl + "user/info")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, loadingDialog))
                .compose(new ResponseParser(new TypeToken<CommonData<User<UserInfo>>>() {
                }))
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
                    public void onNext(ApiResult<User<UserInfo>> result) {
                        if (result.getRespCodeOrDefault() == 200) {
                            User<UserInfo> user = result.getPayload();
                            LegacyLocalCache.getInstance().saveUser(user);
                            // The uid is turned into a String and stored as the local token, and
                            // the inherited loginedUser is set to the same object.
                            AppUtils.saveLocalToken(pref, user.getUid() + "");
                            loginedUser = user;

                            // Profile details are cached only when the user is marked complete and
                            // at least one entry exists; only the first entry is saved.
                            if (user.getIsComplete() != 0 && user.info != null && user.info.size() > 0) {
                                UserInfo userInfo = user.info.get(0);
                                LegacyLocalCache.getInstance().saveUserInfo(userInfo);
                            }

                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.bind_success));
                            // RESULT_OK tells the caller that both the bind and the profile
                            // refresh succeeded; failures leave the activity open so the user can
                            // retry.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.get_userinfo_fail));
                        }
                    }
                });
        subscriptions.add(subscription);
    }

}
