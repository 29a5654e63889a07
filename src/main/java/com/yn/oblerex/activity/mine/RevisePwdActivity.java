/*
 * Lets the logged-in user set a new password. The toolbar save button checks that the entry is 6
 * to 18 characters and matches the confirmation, then revisePwd posts it. A loading dialog stays
 * up until the reply arrives. Code 200 shows success and finishes, code 5001 opens the login
 * screen and calls removeAll, and any other code or parse failure shows a failure toast.
 */
package com.yn.oblerex.activity.mine;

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
import android.widget.EditText;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.LoginActivity;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.BaseApplication;
import com.yn.oblerex.core.OblerexApplication;
import com.yn.oblerex.net.OkHttpRequest;

import org.json.JSONObject;

public class RevisePwdActivity extends BaseActivity{
	private EditText etNewPassword,etNewPasswordConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActionbarTitle("修改密码");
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
	public void initParms(Bundle parms) {

	}

	@Override
	public void initView() {
		ActionBar actionbar = getSupportActionBar();
        assert actionbar != null;
        actionbar.setDisplayHomeAsUpEnabled(true);
	        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
	        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                onBackPressed();
	            }
	        });
		
		Button btnSave=(Button) findViewById(R.id.btn_tool_save);
		etNewPassword=(EditText) findViewById(R.id.et_new_password);
		etNewPasswordConfirm=(EditText) findViewById(R.id.et_new_password_confirm);
		
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd=etNewPassword.getText().toString();
				// Length must be 6 to 18 inclusive: a 5-character entry fails, an 18-character one
				// passes.
				boolean pwdAvaliable=pwd.length()>5&&pwd.length()<19;
				// Compares text content; checked only after the length test, so a short password
				// reports the length message even when the two fields differ.
				boolean pwdConfirm=TextUtils.equals(pwd, etNewPasswordConfirm.getText().toString());
				
				if(!pwdAvaliable){
					showToast("请输入6-18位密码");
				}else if(!pwdConfirm){
					showToast("两次输入的密码不一致!");
				}else{
					revisePwd();
				}
			}
		});
	}
	
	private void revisePwd(){
		// The text is read again here rather than passed in from the click handler.
		String newpwd=etNewPassword.getText().toString();
		final Dialog dialog = getLoaddingDialog(getResources().getString(R.string.waitting));
		dialog.show();

		new OkHttpRequest(){
				@Override
				public void handleResult(String result, int errorCode) {
					// Dismissed before any branch so the dialog closes on every outcome, including
					// network errors.
					dialog.dismiss();
					
					if (errorCode != 0) {
						String[] error = getResources().getStringArray(
								R.array.requestError);
						// The error code indexes the requestError string array.
						showToast(error[errorCode]);
					} else {
						int status = 0;
						try {
							JSONObject json = new JSONObject(result);
							// getInt throws when "code" is missing or not a number, which the
							// catch below turns into a failure toast.
							status = json.getInt("code");
							if (status == 200) {
								showToast("修改密码成功");
								finish();
							}else if(status==5001){
								// After 100 ms the login screen is started and removeAll is called
								// on the application.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										startActivity(new Intent(getContext(), LoginActivity.class));
										((BaseApplication)OblerexApplication.getContext()).removeAll();
									}
								}, 100);
								
							}else {
								showToast("修改密码失败!");
							}
						} catch (Exception e) {
							showToast("修改密码失败!");
						}
					}
				}
		}.execute("http://api.shop.example/Api/User/resetPassword","password="+newpwd);
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// No items are inflated, so the menu has no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void resume() {
		
	}

	@Override
	public void destroy() {
		
	}
}
