/*
 * Resets the logged-in user's password in two server steps, gated by an SMS code. A shared
 * TextWatcher enables the save button only when both password fields pass the length check and the
 * code field passes the six-digit check. Pressing the SMS button starts the countdown timer and
 * requests a code for the user's cellphone. Pressing save first compares the two passwords
 * locally, then validates the SMS code. Only a code 200 from that check triggers the reset
 * request, and a successful reset closes the screen.
 */
package com.yn.oblerex.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.SmsCodeTimer;
import com.yn.oblerex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RevisePwdActivity extends OldBaseActivity {

	private TextView tvCellphone;
	private EditText etAuthCode, etNewPassword, etNewPasswordConfirm;
	private Button btnSave, btnSendSms;
	/**
	 * Countdown shown on the SMS button. It is created in initParams and finished in destroy.
	 */
	private SmsCodeTimer time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActionbarTitle(getResources().getString(R.string.revise_pwd));
		super.onCreate(savedInstanceState);
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_revise_pwd;
	}

	@Override
	public View bindView() {
		return null;
	}

	@Override
	public void initParams(Bundle bundle) {
		// Constructed with 60000 and 1000 as its two time values.
		time = new SmsCodeTimer(60000L, 1000L);
	}

	@Override
	public void initView() {
		ActionBar supportActionBar = getSupportActionBar();
		assert supportActionBar != null;
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.mipmap.md_nav_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tvCellphone = (TextView) findViewById(R.id.tv_cellphone);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSendSms = (Button) findViewById(R.id.btn_send_sms);
		etAuthCode = (EditText) findViewById(R.id.et_auth);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etNewPasswordConfirm = (EditText) findViewById(R.id.et_new_password_confirm);

		btnSave.setVisibility(View.VISIBLE);
		// The button starts disabled, and only the watcher below can enable it.
		btnSave.setEnabled(false);

		etAuthCode.addTextChangedListener(textWatcher);
		etNewPassword.addTextChangedListener(textWatcher);
		etNewPasswordConfirm.addTextChangedListener(textWatcher);
	}

	/**
	 * This watcher is attached to all three inputs. On any change it re-reads every field, so the
	 * button state always reflects the whole form, not just the field being edited.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String pwd = etNewPassword.getText().toString();
			String pwd2 = etNewPasswordConfirm.getText().toString();
			String sms = etAuthCode.getText().toString();

			boolean isVPwd = StringUtils.isValidPasswordLength(pwd);
			boolean isVPwd2 = StringUtils.isValidPasswordLength(pwd2);
			boolean isVSms = StringUtils.isSixDigitCode(sms);
			if (isVPwd && isVSms && isVPwd2)
				btnSave.setEnabled(true);
			else
				btnSave.setEnabled(false);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public void doBusiness(Context mContext) {

		// The number is masked to its first 3 and last 4 characters, assuming at least 11
		// characters. For example, "12345678901" is shown as "123****8901".
		tvCellphone.setText("账户 " + loginedUser.getCellphone().substring(0, 3) + "****" + loginedUser.getCellphone().substring(7, 11));
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A mismatch is caught here before any network call. The watcher only checks
				// length, not equality.
				if (!TextUtils.equals(etNewPassword.getText().toString(), etNewPasswordConfirm.getText().toString())) {
					showToast(getResources().getString(R.string.pwd_not_same));
					return;
				}
				checkSmsCode();
			}
		});
		btnSendSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The countdown starts at once and does not wait for the request result.
				time.setBtn(btnSendSms);
				time.start();
				sendAuthCode(loginedUser.getCellphone());
			}
		});

	}

	/** 验证短信验证码 */
	private void checkSmsCode() {
		// Step one of the reset. revisePwd runs only when the server answers code 200. Code 5001
		// shows the authorization-expired message, and any other code shows the auth-code-error
		// message.
		new MyHttpReq(getContext()) {

			@Override
			public void handleResultOnUiThread(String result, int errorCode) {
				if (errorCode == 0) {
					try {
						JSONObject data = new JSONObject(result);
						int code = data.getInt("code");
						if (code == 200)
							revisePwd();
						else if (code == 5001)
							showToast(getResources().getString(R.string.authorize_expired));
						else
							showToast(getResources().getString(R.string.auth_code_error));
					} catch (Exception e) {
						showToast(getResources().getString(R.string.app_bug));
						AppUtils.reportException(RevisePwdActivity.this.getContext(), e);
					}
				} else {
					String errorMsgs[] = getResources().getStringArray(R.array.request_error);
					// A non-zero errorCode is used directly as an index into the request_error
					// string array.
					showToast(errorMsgs[errorCode]);
				}
			}
		}.request(AppConfig.apiBaseUrl + "Oauth/validateSmsCode", "cellphone=" + loginedUser.getCellphone(), "msg_code="
				+ etAuthCode.getText().toString());
	}

	/** 修改密码 */
	private void revisePwd() {

		String pwd = etNewPassword.getText().toString();
		// The dialog is shown before the request and dismissed first thing in the callback,
		// whatever the outcome.
		final LoadingDialog loadingDialog = new LoadingDialog();
		loadingDialog.show(getContext());
		new MyHttpReq(getContext()) {

			@Override
			public void handleResultOnUiThread(String result, int errorCode) {
				loadingDialog.dismiss();
				if (errorCode == 0) {
					try {
						JSONObject data = new JSONObject(result);
						int code = data.getInt("code");
						if (code == 200) {
							showToast(getResources().getString(R.string.revise_pwd_success));
							finish();
						} else if (code == 5001)
							showToast(getResources().getString(R.string.authorize_expired));
						else
							showToast(getResources().getString(R.string.revise_pwd_fail));
					} catch (Exception e) {
						showToast(getResources().getString(R.string.app_bug));
						AppUtils.reportException(RevisePwdActivity.this.getContext(), e);
					}
				} else {
					String errorMsgs[] = getResources().getStringArray(R.array.request_error);
					showToast(errorMsgs[errorCode]);
				}
			}
		}.request(AppConfig.apiBaseUrl + "User/resetPassword", "password=" + pwd);
	}

	private void sendAuthCode(String cellPhone) {
		// Code 200 confirms that the SMS was sent. Any other code except 5001 shows the generic
		// app_bug message.
		new MyHttpReq(getContext()) {

			@Override
			public void handleResultOnUiThread(String result, int errorCode) {
				if (errorCode == 0) {
					try {
						JSONObject data = new JSONObject(result);
						int code = data.getInt("code");
						if (code == 200)
							showToast(getResources().getString(R.string.auth_code_already_send));
						else if (code == 5001)
							showToast(getResources().getString(R.string.authorize_expired));
						else
							showToast(getResources().getString(R.string.app_bug));
					} catch (JSONException e) {
						showToast(getResources().getString(R.string.app_bug));
						AppUtils.reportException(RevisePwdActivity.this.getContext(), e);
					}
				} else {
					String errorMsgs[] = getResources().getStringArray(R.array.request_error);
					showToast(errorMsgs[errorCode]);
				}
			}
		}.request(AppConfig.apiBaseUrl + "Oauth/sentSmsCode", "cellphone=" + cellPhone);
	}

	@Override
	public void resume() {}

	@Override
	public void destroy() {
		// The timer's onFinish is called when the screen is destroyed.
		time.onFinish();
	}

}
