/*
 * Runs the first registration step: the tab checks whether a typed phone number is already
 * registered and branches on the server's answer. onInit enables the register button only while
 * the number passes StringUtils.isPhoneNumber, and wires the button and the keyboard Done action
 * to attemptReg. A 200 reply hands the number back to the activity's alreadyHasThisPhone, and a
 * 4000 reply opens RegSetPwdActivity to set a password. The agreement link opens
 * AgreementActivity.
 */
package com.yn.oblerex.activity.login.tab;

import android.content.Intent;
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
import com.yn.oblerex.activity.login.AgreementActivity;
import com.yn.oblerex.activity.login.OldLoginRegActivity;
import com.yn.oblerex.activity.login.RegSetPwdActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.utils.StringUtils;

import org.json.JSONObject;

import rx.Subscription;
import rx.a.b.a_2;
import rx.f_2;
import rx.functions.Func1;

public class RegTab extends OldLoginRegActivity.BaseTab {

    private TextInputEditText etPhone;
    private Button btnReg;

    public RegTab(OldLoginRegActivity activity, View contentView) {
        super(activity, contentView);
    }

    /**
     * cellPhone is final so the reply handlers can use it. An invalid number returns silently,
     * which also covers the Done key reaching here while the button is disabled.
     */
    private void attemptReg(final String cellPhone) {
        if (!StringUtils.isPhoneNumber(cellPhone)) {
            return;
        }
        // Loading is dismissed only in onCompleted or onError, not in onNext or the catch block.
        getActivity().showLoading();
        final Subscription subscription = new MyNetReq()
                .request(false, AppConfig.BASE_URL + "Oauth/isRegisterCellphone/",
                        new String[]{"cellphone=" + cellPhone})
                .a(a_2.a())
                .b(a_2.a())
                .b(new Func1<MyNetReq.Response, Boolean>() {
                           @Override
                           public Boolean call(MyNetReq.Response responseObj) {
                               if (responseObj.errCode != 0) {
                                   String[] serverErrorReason = getActivity().getResources().getStringArray(R.array.request_error);
                                   getActivity().showToast(serverErrorReason[responseObj.errCode]);
                               }
                               return responseObj.errCode == 0;
                           }
                       }
                )
                .b(new f_2<MyNetReq.Response>() {
                    // Dismisses the loading shown in attemptReg on success; onError covers failure.
                    @Override
                    public void onCompleted() {
                        getActivity().dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getActivity().dismissLoading();
                        getActivity().showToast(getActivity().getResources().getString(R.string.app_bug));
                    }

                    @Override
                    public void onNext(MyNetReq.Response responseObj) {
                        try {
                            JSONObject respJSON = new JSONObject(responseObj.result);
                            final int code = respJSON.getInt("code");
                            // Codes other than 200 and 4000 take no action in this handler.
                            if (code == 200) {
                                //已经注册调登录界面
                                getActivity().alreadyHasThisPhone(cellPhone);
                            } else if (code == 4000) {
                                // 未注册调注册2界面
                                Intent intent = new Intent(getActivity(), RegSetPwdActivity.class);
                                // The number travels under the phone_code extra. Request code 29
                                // routes the result to the parent activity's onActivityResult.
                                intent.putExtra("phone_code", cellPhone);
                                getActivity().startActivityForResult(intent, 29);
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON, or that lacks an integer code, is reported
                            // and shown as app_bug.
                            getActivity().showToast(getActivity().getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getActivity(), e);
                        }
                    }
                });
        getActivity().getSubscriptions().a(subscription);
        // Logged for each validated attempt as soon as the request is set up, whatever the reply
        // turns out to be.
        MobclickAgent.onEvent(getActivity(), "RegPage_Step1_Regist");
    }

    @Override
    public void onInit() {
        etPhone = (TextInputEditText) getContentView().findViewById(R.id.et_phone);
        btnReg = (Button) getContentView().findViewById(R.id.btn_reg);
        TextView tvProtocol = (TextView) getContentView().findViewById(R.id.tv_protocol);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button follows the number's validity on every edit, so an incomplete number
                // keeps it disabled.
                btnReg.setEnabled(StringUtils.isPhoneNumber(etPhone.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptReg(etPhone.getText().toString());
                }
                // Not consuming the action lets the keyboard's default Done handling continue.
                return false;
            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptReg(etPhone.getText().toString());
            }
        });

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain startActivity: the agreement page sends no result back to this tab.
                getActivity().startActivity(new Intent(getActivity(), AgreementActivity.class));
            }
        });
    }
}
