/*
 * Links a phone number and password to an account that arrived from a third-party login. initParms
 * takes the ThirdUser and User parcelables. One TextWatcher on all four inputs enables the SMS
 * button whenever the number is valid, and enables the OK button only when every field passes. The
 * SMS button starts a countdown and requests a code. bindPhone rechecks the inputs, posts them
 * with the third-party identity, and on server code 200 returns the updated user and password to
 * the caller with RESULT_OK.
 */
package mobi.oblerex.android.activity;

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

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.db.User;
import mobi.oblerex.android.entity.ThirdUser;
import mobi.oblerex.android.utils.StringUtils;
import mobi.oblerex.android.widget.TimeCount;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
    Button btn_ok, btn_sendSms;
    EditText et_mobile, et_password, et_passwordConfirm, et_validateCode;
    /**
     * mobile, pswd and authCode are refreshed by both the watcher and bindPhone. The request
     * callback reads them when it builds the result.
     */
    String mobile;
    /**
     * Created in initView and cancelled in destroy. It is given the SMS button at click time,
     * before it starts.
     */
    private TimeCount time;
    private String pswd = "";
    private String authCode = "";
    User user;
    ThirdUser thirdUser;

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
        // Expects "thirduser" and "user" entries. getParcelable yields null for a missing key,
        // which would break bindPhone when it reads thirdUser fields or sets the cellphone on
        // user.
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
                BindPhoneActivity.this.onBackPressed();
            }
        });
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        et_passwordConfirm = (EditText) findViewById(R.id.et_passwordConfirm);
        et_validateCode = (EditText) findViewById(R.id.et_authCode);
        btn_sendSms = (Button) findViewById(R.id.btn_sendSms);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        // Built with the same 60000 and 1000 arguments that ChangePassActivity uses.
        time = new TimeCount(60000, 1000);

        // A single watcher is shared by all four fields, and it rereads every field rather than
        // using s. Any edit therefore re-evaluates both buttons.
        TextWatcher mobileTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobile = et_mobile.getText().toString();
                pswd = et_password.getText().toString();
                String pswdConfirm = et_passwordConfirm.getText().toString();
                authCode = et_validateCode.getText().toString();
                boolean mobileValid = StringUtils.isMobileNO(mobile);
                // The password only has to be non-empty and equal to its confirmation; no length
                // range is applied here.
                boolean pswdValid = !pswd.isEmpty() && TextUtils.equals(pswd, pswdConfirm);
                boolean authCodeValid = !authCode.isEmpty();
                if (mobileValid) {
                    btn_sendSms.setEnabled(true);
                } else {
                    btn_sendSms.setEnabled(false);
                }
                // Example: a valid number, passwords "abc"/"abc" and an empty code enable
                // btn_sendSms but leave btn_ok disabled.
                if (mobileValid && pswdValid && authCodeValid) {
                    btn_ok.setEnabled(true);
                } else {
                    btn_ok.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        et_mobile.addTextChangedListener(mobileTextWatcher);
        et_password.addTextChangedListener(mobileTextWatcher);
        et_passwordConfirm.addTextChangedListener(mobileTextWatcher);
        et_validateCode.addTextChangedListener(mobileTextWatcher);
    }

    @Override
    public void doBusiness(Context mContext) {
        btn_sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request is sent. It runs whether or not the send
                // succeeds.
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

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        if (time != null) {
            time.cancel();
        }
    }

    private void bindPhone() {
        this.mobile = et_mobile.getText().toString();
        this.pswd = et_password.getText().toString();
        String pswdConfirm = et_passwordConfirm.getText().toString();
        this.authCode = et_validateCode.getText().toString();
        boolean mobileValid = StringUtils.isMobileNO(this.mobile);
        // Applies the same three rules as the watcher. The checks run in order (number, then
        // password match, then code) and only the first failure is toasted.
        boolean pswdValid = !this.pswd.isEmpty() && TextUtils.equals(this.pswd, pswdConfirm);
        boolean authCodeValid = !this.authCode.isEmpty();
        if (!mobileValid) {
            showToast("手机号码不正确!");
        } else if (!pswdValid)
            showToast("两次输入的密码不一致!");
        else if (!authCodeValid)
            showToast("验证码不能为空!");
        else {
            // The dialog is dismissed first in the callback, so it closes on every outcome:
            // transport error, server rejection or parse failure.
            final Dialog dialog = this.getLoaddingDialog(getResources().getString(R.string.waitting));
            dialog.show();
            // execute takes the endpoint followed by "name=value" strings: cellphone, password,
            // type_uid, type, msg_code, uname and avatar.
            new OkHttpRequest() {
                @Override
                public void handleResult(String result, int errorCode) {
                    dialog.dismiss();
                    if (errorCode != 0) {
                        // A non-zero errorCode is used directly as an index into the requestError
                        // array, so it must fall within that array's bounds.
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);
                    } else {
                        try {
                            JSONObject data = new JSONObject(result);
                            // Only code 200 finishes the screen. Any other code or a parse failure
                            // leaves it open and shows a failure message.
                            if (data.getInt("code") == 200) {

                                // The passed-in user is mutated with the new cellphone. It then
                                // goes back to the caller with the plain password through
                                // setResult before finish.
                                user.setCellphone(mobile);
                                Intent intent = new Intent(BindPhoneActivity.this, SplashActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("user", user);
                                bundle.putString("pswd", pswd);
                                intent.putExtras(bundle);
                                BindPhoneActivity.this.setResult(RESULT_OK, intent);
                                BindPhoneActivity.this.finish();
                            } else {
                                showToast("绑定失败!");
                            }
                        } catch (Exception e) {
                            Log.e("BindPhoneActivity", "bind cellphone error:" + e.toString());
                            showToast("绑定失败!");
                        }
                    }
                }
            }.execute(Constants.API_URL + "User/bindCellphone", "cellphone=" + this.mobile, "password=" + this.pswd, "type_uid=" + thirdUser.getType_uid(), "type=" + thirdUser.getType(), "msg_code=" + this.authCode, "uname=" + thirdUser.getUname(), "avatar=" + thirdUser.getAvatar());
        }
    }

    /**
     * Only transport errors are reported. A successful reply is not inspected, so a server-side
     * refusal shows nothing.
     */
    private void sendAuthCode(String mobile) {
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

}
