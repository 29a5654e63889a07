/*
 * Lets the logged-in user set a new password, confirmed by an SMS code. A checkbox in the toolbar
 * serves as the submit control. It checks the password's length, that it matches the confirmation,
 * and that a code was entered, then calls changePass, which posts the new password and code and
 * finishes the screen on server code 200. The SMS button starts a countdown and sends a code to
 * the cellphone stored on the inherited loginedUser. logout tells the server to end the session,
 * then wipes local caches, preferences and database rows before relaunching SplashActivity.
 */
package mobi.oblerex.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.DataCleanManager;
import mobi.oblerex.android.core.OblerexApplication;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.db.DataHelper;
import mobi.oblerex.android.utils.PhoneUtils;
import mobi.oblerex.android.widget.TimeCount;
import mobi.oblerex.android.widget.materialedittext.MaterialEditText;

import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity {
    private MaterialEditText et_newPassword;
    private MaterialEditText et_newPasswordConfirm;
    private MaterialEditText et_authCode;
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle("修改密码");
        super.onCreate(savedInstanceState);

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_change_pass;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassActivity.this.onBackPressed();
            }
        });

        // The generic right-hand toolbar checkbox is made visible and used as this screen's submit
        // button.
        final CheckBox btn_rightButton = (CheckBox) findViewById(R.id.btn_topRightTwo);
        et_newPassword = (MaterialEditText) findViewById(R.id.et_newPassword);
        et_newPasswordConfirm = (MaterialEditText) findViewById(R.id.et_newPasswordConfirm);
        et_authCode = (MaterialEditText) findViewById(R.id.et_authCode);

        final Button btn_sendSms = (Button) findViewById(R.id.btn_sendSms);
        btn_rightButton.setVisibility(View.VISIBLE);
        // Cancelled in destroy if it was created.
        time = new TimeCount(60000, 1000);

        btn_rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPswd = et_newPassword.getText().toString();
                // The bounds 5 and 19 are exclusive, so 6 to 18 characters pass: "12345" fails,
                // "123456" passes, and 19 characters fail.
                boolean pswdLengthValid = newPswd.length() > 5 && newPswd.length() < 19;
                boolean pswdConfirmValid = TextUtils.equals(newPswd, et_newPasswordConfirm.getText().toString());
                boolean authCodeValid = !et_authCode.getText().toString().isEmpty();
                // Only the first failing rule is toasted; changePass runs only when all three
                // pass.
                if (!pswdLengthValid)
                    showToast("请输入6-18位密码");
                else if (!pswdConfirmValid)
                    showToast("两次输入的密码不一致!");
                else if (!authCodeValid)
                    showToast("验证码不能为空!");
                else {
                    changePass();
                }
            }
        });
        btn_sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.setBtn(btn_sendSms);
                time.start();
                // The code goes to the cellphone on the logged-in account, not to a typed number;
                // there is no number field on this screen.
                sendAuthCode(loginedUser.getCellphone());
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    /**
     * No item is handled here; every selection is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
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

    /**
     * The password is read when submit is tapped, and the code is read when the request is built.
     * No account identifier is added to the request.
     */
    private void changePass() {
        String pswd = et_newPassword.getText().toString();
        final Dialog dialog = this.getLoaddingDialog(getResources().getString(R.string.waitting));
        dialog.show();
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                dialog.dismiss();
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    // errorCode indexes the requestError array directly and must be within its
                    // bounds.
                    showToast(error[errorCode]);
                } else {
                    JSONObject data;
                    try {
                        data = new JSONObject(result);
                        int code = data.getInt("code");
                        // Only code 200 closes the screen. Any other code, a missing "code" key or
                        // unparsable JSON reaches a failure toast and leaves the form open.
                        if (code == 200) {
                            showToast("修改密码成功");
                            finish();
                        } else {
                            showToast("修改密码失败!");
                        }
                    } catch (Exception e) {
                        showToast("修改密码失败!");
                    }
                }
            }
        }.execute(Constants.API_URL + "User/resetPassword", "password=" + pswd, "msg_code=" + et_authCode.getText().toString());
    }

    /**
     * Acts only after the server accepts the logout. A transport error shows a toast and leaves
     * all local state as it was.
     */
    private void logout() {
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    DataCleanManager.cleanInternalCache(getContext());
                    DataCleanManager.cleanSharedPreference(getContext());
                    // uid is written as "0" after the preference clean, and the cookie keys are
                    // set to empty strings rather than removed.
                    editor.putString("uid", "0");
                    editor.commit();
                    cookieEditor.putString("APP_OAUTH", "");
                    cookieEditor.putString("LOGGED_USER", "");
                    cookieEditor.commit();
                    DataHelper.getInstance(getContext()).delAll();
                    OblerexApplication.getInstance().removeAll();
                    Handler handler = new Handler();
                    //执行任务
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startActivity(new Intent(getContext(), SplashActivity.class));
                        }
                    }, 500);
                }
            }
        }.execute(Constants.API_URL + "Oauth/logout/", "device_token=" + PhoneUtils.getDeviceId(getContext()));
    }

    /**
     * A successful reply is not read, so only transport failures produce a message.
     */
    private void sendAuthCode(String cellphone) {
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                }
            }
        }.execute(Constants.API_URL + Constants.SEND_SMS, "cellphone=" + cellphone);
    }
}
