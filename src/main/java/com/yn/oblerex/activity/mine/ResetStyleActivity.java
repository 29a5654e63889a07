/*
 * Edits a ten-bit style preference and saves it with the other body figures passed in at launch.
 * initParms fills the numeric fields from the Bundle, and initView ticks a check box for each set
 * bit of style, so initParms must run before initView. save rebuilds the mask from the boxes and
 * posts every figure in one request. On code 200 it marks the logged-in user complete, writes the
 * figures to the local UserInfo record, returns RESULT_OK and finishes. On code 5001 it opens the
 * login screen and calls removeAll on the application.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.LoginActivity;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.BaseApplication;
import com.yn.oblerex.core.OblerexApplication;
import com.yn.oblerex.db.MyDataHelper;
import com.yn.oblerex.db.UserInfo;
import com.yn.oblerex.entity.CommonResponse;
import com.yn.oblerex.entity.Profile;
import com.yn.oblerex.net.OkHttpRequest;

import java.lang.reflect.Type;

public class ResetStyleActivity extends BaseActivity {

	private Button btnSave;

	/**
	 * Box i stands for bit 9-i of style, so cbStyle[0] is the highest bit and cbStyle[9] the
	 * lowest of the ten-bit mask.
	 */
	private CheckBox[] cbStyle=new CheckBox[10];
	
	/**
	 * Filled by initParms from launch extras, all 0 until then; height and weight are floats in
	 * the extras but are kept truncated to int.
	 */
	private int style,height,weight,age,body,skin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActionbarTitle(getString(R.string.baseinfo));
		super.onCreate(savedInstanceState);
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_reset_style;
	}

	@Override
	public View bindView() {
		return null;
	}

	@Override
	public void initParms(Bundle parms) {
		try {
			parms.getString("style");
			// A NumberFormatException stops parsing at the bad field, so that field and every
			// later one keep their previous value (0 on first launch).
			style=Integer.parseInt(parms.getString("style"));
			// Parsed as float and cast, so "175.8" becomes 175; the fraction is lost before it is
			// uploaded.
			height=(int) Float.parseFloat(parms.getString("height"));
			weight=(int) Float.parseFloat(parms.getString("weight"));
			age=Integer.parseInt(parms.getString("age"));
			body=Integer.parseInt(parms.getString("body"));
			skin=Integer.parseInt(parms.getString("skin"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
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
				finish();
			}
		});
		
		cbStyle[0]=(CheckBox) findViewById(R.id.cb_style1);
		cbStyle[1]=(CheckBox) findViewById(R.id.cb_style2);
		cbStyle[2]=(CheckBox) findViewById(R.id.cb_style3);
		cbStyle[3]=(CheckBox) findViewById(R.id.cb_style4);
		cbStyle[4]=(CheckBox) findViewById(R.id.cb_style5);
		cbStyle[5]=(CheckBox) findViewById(R.id.cb_style6);
		cbStyle[6]=(CheckBox) findViewById(R.id.cb_style7);
		cbStyle[7]=(CheckBox) findViewById(R.id.cb_style8);
		cbStyle[8]=(CheckBox) findViewById(R.id.cb_style9);
		cbStyle[9]=(CheckBox) findViewById(R.id.cb_style10);
		
		//根据style selected chekcbox
		for(int i=0;i<10;++i){
			// Shifts the wanted bit down to position 0 and tests it; for style 5 (binary
			// 0000000101) only i=7 and i=9 match, ticking the eighth and tenth boxes.
			if(((style>>(9-i))&1)==1)
				cbStyle[i].setChecked(true);
		}
		
		btnSave = (Button) findViewById(R.id.btn_tool_save);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Builds the style bit mask from the check boxes and uploads it with the basic info.
	 */
	protected void save(){
		// Reset first so the mask holds only the boxes ticked now; with the first and last boxes
		// ticked the loop adds 512 and 1, giving 513.
		style=0;
		for(int i=0;i<10;++i){
			if(cbStyle[i].isChecked())
				style=style+(1<<(9-i));
		}
		
		// Nothing is sent unless height or weight is nonzero; otherwise only a log line is written
		// and the activity stays open.
		if (height != 0 || weight != 0) {

			Log.v(TAG, "height " + height + " weight " + weight
					+ " age " + age + " body " + body + " skin " + skin
					+ " style "+style);

			new OkHttpRequest() {
				@Override
				public void handleResult(String result, int errorCode) {
					if (errorCode != 0) {
						String[] error = getResources().getStringArray(
								R.array.requestError);
						// The request error code is used directly as an index into the
						// requestError string array.
						showToast(error[errorCode]);
					} else {
						try {
							Gson gson = new Gson();
							Type type = new TypeToken<CommonResponse<Profile>>() {
							}.getType();
							CommonResponse<Profile> data = gson.fromJson(
									result, type);
							String msg = data.getMessage();
							if (data.getCode() == 200) {
								// The user is flagged complete and stored before the UserInfo
								// record is written, so both are saved on a 200 reply.
								loginedUser.setIs_complete("1");
								MyDataHelper.getInstance(getContext())
										.saveUser(loginedUser); // update is
																// complete
								UserInfo userInfo = MyDataHelper
										.getInstance(getContext()).getUserInfo(
												loginedUser.getUid());
								// When no local record exists yet for this uid, a fresh one is
								// built and then filled with every field below.
								if (userInfo == null) {
									userInfo = new UserInfo();
								}
								userInfo.setUid(loginedUser.getUid());
								// for_who is always 1, the same value sent as the for_who request
								// parameter.
								userInfo.setFor_who(String.valueOf(1));
								userInfo.setAge(String.valueOf(age));
								userInfo.setHeight(String.valueOf(height));
								userInfo.setWeight(String.valueOf(weight));
								userInfo.setSomatotype(String.valueOf(body));
								userInfo.setComplexion(String.valueOf(skin));
								userInfo.setStyle(String.valueOf(style));

								MyDataHelper.getInstance(getContext())
										.saveUserInfo(userInfo);
								setResult(RESULT_OK);
								finish();
							} else if (data.getCode() == 5001) {
								// After a 100 ms delay the login screen is started and removeAll
								// is called on the application, leaving this activity to that
								// call.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										startActivity(new Intent(getContext(),
												LoginActivity.class));
										((BaseApplication) OblerexApplication
												.getContext()).removeAll();
									}
								}, 100);
							} else {
								showToast(msg);
							}
						} catch (Exception e) {
							// Any exception in parsing or saving, including a null response body,
							// ends here with a generic failure toast.
							showToast("设置基本信息失败,请稍后再试!");
							Log.e("SetProfile",
									"设置基本信息失败," + e.toString());
						}
					}
				}
			}.execute("http://api.shop.example/Api/User/saveUserInfo", "for_who=" + 1,
					"height=" + height, "weight=" + weight, "age=" + age,
					"somatotype=" + body, "complexion=" + skin, "style="
							+ style);
		} else {
			Log.v(TAG, "info isn't true,there is a problem");
		}
	}
}
