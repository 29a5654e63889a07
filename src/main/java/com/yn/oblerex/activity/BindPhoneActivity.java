/*
 * Collects a mobile number, a password typed twice and an SMS code, then posts them with the
 * third-party account fields to a bindCellphone endpoint. One TextWatcher on all four fields
 * reruns the same checks on every edit. It enables the send-code button when the number is valid,
 * and the OK button when all three checks pass. bindPhone repeats those checks before sending the
 * request. On a 200 reply it hands the updated user and the password back to the caller through
 * setResult and finishes, so initParms must supply both the "thirduser" and "user" parcelables.
 */
package com.yn.oblerex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.LoginActivity;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.Constants;
import com.yn.oblerex.db.MyUser;
import com.yn.oblerex.entity.ThirdUser;
import com.yn.oblerex.net.OkHttpRequest;
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.widget.TimeCount;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {

    EditText et_mobile, et_password, et_passwordConfirm, et_validateCode;
    Button btn_sendSms, btn_ok;
    /**
     * Both start empty and are refreshed from the fields on each edit and again in bindPhone, so
     * the request carries the text present when OK is tapped.
     */
    private String pswd="",authCode="";

    /**
     * Countdown for the send-code button, built in initView and cancelled in destroy.
     */
    private TimeCount time;

    ThirdUser thirdUser;

    MyUser user;
    /**
     * The last number read from the field; the bind callback copies it into the user once the
     * server accepts it.
     */
    String mobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle("绑定手机号");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // The keys must match the caller's bundle, because a missing key leaves the field null and
        // bindPhone later reads both objects directly.
        thirdUser = parms.getParcelable("thirduser");
        user = parms.getParcelable("user");
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        et_passwordConfirm = (EditText) findViewById(R.id.et_passwordConfirm);
        et_validateCode = (EditText) findViewById(R.id.et_authCode);

        btn_sendSms = (Button) findViewById(R.id.btn_send_sms);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        // 60000 ms total in 1000 ms ticks, so sixty one-second steps before the button is
        // released.
        time = new TimeCount(60000L, 1000L);

        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // All four fields are reread, not just the one that changed, which lets one
                // watcher serve every field.
                mobile = et_mobile.getText().toString();
                pswd = et_password.getText().toString();
                String pswdConfirm = et_passwordConfirm.getText().toString();
                authCode = et_validateCode.getText().toString();

                // For example, "123" fails isMobileNum, so both buttons stay disabled. A valid
                // number, "abc" typed twice and a non-empty code enable OK. An empty password
                // fails even when both fields match.
                boolean enable_mobile = StringUtils.isMobileNum(mobile),
                        enable_password = (!pswd.isEmpty() && TextUtils.equals(pswd, pswdConfirm)),
                        enable_authCode = !authCode.isEmpty();
                if (enable_mobile)
                    btn_sendSms.setEnabled(true);
                else
                    btn_sendSms.setEnabled(false);

                if (enable_mobile && enable_password && enable_authCode)
                    btn_ok.setEnabled(true);
                else
                    btn_ok.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        };
        et_mobile.addTextChangedListener(mTextWatcher);
        et_password.addTextChangedListener(mTextWatcher);
        et_passwordConfirm.addTextChangedListener(mTextWatcher);
        et_validateCode.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void doBusiness(Context mContext) {

        btn_sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts and the code request goes out together. Neither waits for
                // the server's answer, so the button stays locked even if sending fails.
                time.setBtn(btn_sendSms);
                time.start();
                sendAuthCode(et_mobile.getText().toString());
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    private void bindPhone() {
        // Validates in a fixed order (number, then password match, then empty code) and toasts
        // only the first failure.
        mobile = et_mobile.getText().toString();
        pswd = et_password.getText().toString();
        String pswdConfirm = et_passwordConfirm.getText().toString();
        authCode = et_validateCode.getText().toString();

        boolean enable_mobile = StringUtils.isMobileNum(mobile),
                enable_password = (!pswd.isEmpty() && TextUtils.equals(pswd, pswdConfirm)),
                enable_authCode = !authCode.isEmpty();
        if (!enable_mobile)
            showToast("手机号码不正确!");
        else if (!enable_password)
            showToast("两次输入的密码不一致!");
        else if (!enable_authCode)
            showToast("验证码不能为空!");
        else {
            // The dialog is shown before the request and dismissed first in the callback, so every
            // reply path, error or not, closes it.
            final Dialog dialog = getLoaddingDialog(getResources().getString(R.string.waitting));
            dialog.show();
            new OkHttpRequest() {
                @Override
                public void handleResult(String result, int errorCode) {
                    dialog.dismiss();
                    if (errorCode != 0) {
                        // errorCode is used as an index into the requestError array, so each
                        // non-zero code the request can report needs an entry at that position.
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            // Only code 200 acts. Any other server code closes the dialog and
                            // leaves the screen open with a failure message.
                            if (code == 200) {
                                // The stored user gains the bound number before being returned, so
                                // the caller gets it without another fetch.
                                user.setCellphone(mobile);
                                Intent intent = new Intent(BindPhoneActivity.this, LoginActivity.class);
                                Bundle b = new Bundle();
                                b.putParcelable("user", user);
                                b.putString("pswd", pswd);
                                intent.putExtras(b);
                                // The intent names LoginActivity but is only returned as the
                                // result. finish closes this screen, and the caller receives the
                                // user and the plain password.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToast("绑定失败!");
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing "code" key ends here and shows the same
                            // toast as a non-200 code.
                            Log.e("BindPhoneActivity", "bind cellphone error:" + e.toString());
                            showToast("绑定失败!");
                        }
                    }
                }
            }.execute(
                    Constants.API_URL + "User/bindCellphone",
                    "cellphone=" + mobile,
                    "password=" + pswd,
                    "type_uid=" + thirdUser.getType_uid(),
                    "type=" + thirdUser.getType(),
                    "msg_code=" + authCode,
                    "uname=" + thirdUser.getUname(),
                    "avatar=" + thirdUser.getAvatar());
        }
    }

    private void sendAuthCode(String mobile) {
        // The success body is ignored: only a non-zero errorCode shows a toast, and the countdown
        // is already running either way.
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                }
            }
        }.execute(Constants.API_URL + Constants.SEND_SMS, "cellphone=" + mobile);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // The null check covers destroy running before initView has created the timer.
        if (time != null)
            time.cancel();
    }
}
