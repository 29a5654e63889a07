/*
 * Drives the launch screen. After a two-second delay it shows one of three things: a four-page
 * intro pager on first run, a restored session, or the login and registration panel sliding in.
 * Registration is a two-step ViewFlipper: the mobile number first, then a password and an SMS
 * code. Phone login is a lazily inflated stub that switches between password mode and code mode,
 * and third-party login goes through ShareSDK (WeChat, Sina Weibo) or the Alibaba SDK
 * LoginService. Each successful login ends in saveUserAndSetSex, which stores the user and then
 * either shows sex selection or fetches user info and opens MainActivity.
 */
package mobi.oblerex.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.oblerex.android.R;
import mobi.oblerex.android.adapter.SamplePagerAdapter;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.core.UpLoadImageOkHttpRequest;
import mobi.oblerex.android.db.DataHelper;
import mobi.oblerex.android.db.User;
import mobi.oblerex.android.db.UserInfo;
import mobi.oblerex.android.entity.CommonResponse;
import mobi.oblerex.android.entity.ThirdUser;
import mobi.oblerex.android.entity.UploadImageResponse;
import mobi.oblerex.android.utils.ImageDownload;
import mobi.oblerex.android.utils.ImageUtils;
import mobi.oblerex.android.utils.PhoneUtils;
import mobi.oblerex.android.utils.ResizeAnimation;
import mobi.oblerex.android.utils.StringUtils;
import mobi.oblerex.android.widget.TimeCount;

import org.json.JSONObject;

/**
 * Oblerex
 * Description:闪屏页
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

	ImageView iv_logo;//logo
	LinearLayout ll_login;
	/**
	 * The two registration steps held by vf_login; onBackPressed compares the flipper's current
	 * view with twoView to decide whether Back steps the flow back or leaves the activity.
	 */
	View oneView, twoView;
	Button btn_loginOk,btn_loginSendSms,btn_regByPhone;//登陆 发送验证码
	/**
	 * Views produced by ViewStub.inflate, kept so a later visit only toggles visibility, since a
	 * ViewStub can be inflated once only; null means that stub was never shown.
	 */
	View stubView,stubView_setSex;
	Button btn_boy,btn_girl;//性别
	/**
	 * Spacer views whose visibility is swapped to shift the panel: v_paddingKeyboard replaces
	 * v_padding2 while a keyboard-heavy screen is up, and v_padding's height is animated in
	 * showLoginLayout.
	 */
	View v_padding, v_padding2, v_padding3,v_paddingKeyboard;
	ViewFlipper vf_login;
	Button btn_reg, btn_sendSms, btn_regOk;
	EditText et_mobile, et_password, et_validateCode;
	View referStub;
	TextView tv_loginByAuthcode,tv_loginByPassword,btn_loginByPhone;//login
	RelativeLayout rl_authCode;//login
	View v_linePassword,v_lineAuthcode;//login
	EditText et_loginMobile,et_loginPassword,et_loginAuthcode;//login
	LinearLayout ll_loginByPhone,ll_protocol,ll_loginSyn;
	TextView tv_phoneHidden,tv_protocol;
	ImageButton btn_loginByWechat,btn_loginByTaobao,btn_loginByWeibo;
	Dialog dialog;

	/**
	 * Chosen by the two mode tabs in onClick; login() sends only the field matching it, and the
	 * login TextWatcher uses it to decide which field must be filled.
	 */
	private int loginType=1;//1:密码，2：验证码
	private boolean login_mobile_valid=false;//登陆手机号
	private boolean login_password_valid=false;//登陆密码
	private boolean login_authcode_valid=false;//登陆授权码
	/**
	 * Cached copies refreshed by the registration TextWatcher on every edit; regByPhone reads the
	 * fields again instead of using these.
	 */
	private String pswd = "";
	private String authCode = "";
	/**
	 * mobile is the registration number as last seen by the watcher, and btn_reg builds the masked
	 * number from it; login_mobile is the same for the phone-login field.
	 */
	String mobile , login_mobile;//登陆时的手机号

	/**
	 * A single TimeCount serves both send-code buttons, so setBtn retargets it before each start,
	 * and onFinish is called directly when leaving a code screen and in destroy.
	 */
	private TimeCount time;
	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply with it brings the login panel
	 * back.
	 */
	private static final int SET_PROFILE=123;
	private static final int BIND_PHONE=234;
	/**
	 * Content type of the avatar part in uploadAvatarImage's multipart body.
	 */
	private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");//图片类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View bindView() {
		return null;
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_splash2;
	}

	@Override
	public void initParms(Bundle parms) {
	}

	@Override
	public void initView() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		v_padding = findViewById(R.id.v_padding);
		v_padding2 = findViewById(R.id.v_padding2);
		v_padding3 = findViewById(R.id.v_padding3);
		v_paddingKeyboard = findViewById(R.id.v_paddingKeyboard);
		vf_login = (ViewFlipper) findViewById(R.id.vf_login);
		ll_loginSyn = (LinearLayout) findViewById(R.id.ll_loginSyn);
		ll_protocol = (LinearLayout) findViewById(R.id.ll_protocol);
		btn_loginByWechat = (ImageButton) findViewById(R.id.btn_loginByWechat);
		btn_loginByTaobao = (ImageButton) findViewById(R.id.btn_loginByTaobao);
		btn_loginByWeibo = (ImageButton) findViewById(R.id.btn_loginByWeibo);
		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated with attachToRoot false so the addView calls below attach each step to the
		// flipper exactly once.
		oneView = factory.inflate(R.layout.layout_reg_step1, vf_login, false);
		twoView = factory.inflate(R.layout.layout_reg_step2, vf_login, false);

		// Registration widgets are looked up on the inflated step views, because those views are
		// not in the activity's hierarchy until they are added to vf_login.
		btn_reg = (Button) oneView.findViewById(R.id.btn_reg);
		et_mobile = (EditText) oneView.findViewById(R.id.et_mobile);
		btn_loginByPhone = (TextView) oneView.findViewById(R.id.btn_loginByPhone);
		et_password = (EditText) twoView.findViewById(R.id.et_password);
		et_validateCode = (EditText) twoView.findViewById(R.id.et_validateCode);
		btn_sendSms = (Button) twoView.findViewById(R.id.btn_sendSms);
		btn_regOk = (Button) twoView.findViewById(R.id.btn_regOk);
		tv_phoneHidden = (TextView) twoView.findViewById(R.id.tv_phoneHidden);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);

		Log.d("Splash", "mScreenWidth:" + mScreenWidth);
		// Side margins are a tenth of the screen width on each side, with the panel pinned to the
		// parent's bottom; for example, a width of 1080 px gives 108 px margins.
		int paddingRL = mScreenWidth/10;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(paddingRL, 0, paddingRL, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ll_login.setLayoutParams(lp);

		btn_loginByTaobao.setOnClickListener(this);
		btn_loginByWechat.setOnClickListener(this);
		btn_loginByWeibo.setOnClickListener(this);

		vf_login.addView(oneView);
		vf_login.addView(twoView);
		time = new TimeCount(60000, 1000);
		dialog = getLoaddingDialog("正在加载中...");

		//生成目录
		File dir = new File(Environment.getExternalStorageDirectory() + "/oblerex");
		// Creates the app folder on external storage if it is absent; uploadAvatarImage later
		// looks for downloaded avatar files in this same folder.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The app auth request is made only when the cookie preferences hold no APP_OAUTH value;
		// getAppAuth's own callback does nothing with the response.
		String app_oauth = cookiePref.getString("APP_OAUTH","");
		if (TextUtils.isEmpty(app_oauth)) {
			getAppAuth(); //获取APP auth_key
		}

		// One watcher is shared by all three registration fields. It rereads every field on each
		// change, so the button states always reflect the current text whichever field was edited.
		TextWatcher mobileTextWatcher=new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mobile = et_mobile.getText().toString();
				pswd = et_password.getText().toString();
				authCode = et_validateCode.getText().toString();
				boolean mobileValid = StringUtils.isMobileNO(mobile);
				// The accepted password length is 6 to 18 characters inclusive: 5 characters keeps
				// btn_regOk disabled, 18 enables it, and 19 disables it again.
				boolean pswdValid = (pswd.length()>5 && pswd.length()<19);
				boolean authCodeValid = (!authCode.isEmpty());

				if (mobileValid) {
					btn_reg.setEnabled(true);
				} else {
					btn_reg.setEnabled(false);
				}

				// Registration can be submitted only when the number is valid, the password is in
				// range, and some SMS code is typed; the code itself is not checked locally.
				if (mobileValid && pswdValid && authCodeValid) {
					btn_regOk.setEnabled(true);
				} else {
					btn_regOk.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		// Runs 2000 ms after initView so the splash shows before any layout change.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// "first" defaults to true, so a fresh install sees the intro. The flag is cleared
				// and committed before the pages appear, so quitting midway still skips the intro
				// next launch.
				boolean isFirstOpen = pref.getBoolean("first",true);
				Log.d("SplashActivity", "isFirstOpen="+isFirstOpen);
				if(isFirstOpen){//第一次打开，演示
					editor.putBoolean("first", false);
					editor.commit();
					findViewById(R.id.rl_login).setVisibility(View.GONE);
					final ViewStub viewStub_refer = (ViewStub) findViewById(R.id.viewstub_refer);
					// The stub inflates on the first pass only; referStub keeps the result for
					// later visibility toggles.
					if (referStub == null) {
						referStub = viewStub_refer.inflate();
					} else {
						referStub.setVisibility(View.VISIBLE);
					}
					final ViewPager helpViewPager = (ViewPager) findViewById(R.id.helpView);
					List<View> listViews = new ArrayList<View>();
					View view1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_refer1, null, false);
					View view2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_refer2, null, false);
					View view3 = LayoutInflater.from(getContext()).inflate(R.layout.layout_refer3, null, false);
					View view4 = LayoutInflater.from(getContext()).inflate(R.layout.layout_refer4, null, false);

					listViews.add(view1);
					listViews.add(view2);
					listViews.add(view3);
					listViews.add(view4);
					SamplePagerAdapter sampleAdapter=new SamplePagerAdapter(listViews);
					helpViewPager.setAdapter(sampleAdapter);
					helpViewPager.setCurrentItem(0, false);

					// Only the start button on the fourth page leaves the intro, hiding it and
					// restoring the login area.
					ImageButton btn_start=(ImageButton) view4.findViewById(R.id.btn_start);
					btn_start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							referStub.setVisibility(View.GONE);
							findViewById(R.id.rl_login).setVisibility(View.VISIBLE);
							showLoginLayout(330);
						}
					});
				} else {//不是第一次打开

					// Treated as logged in only when APP_OAUTH and LOGGED_USER are both non-empty
					// and uid is not "0", the default used when no uid was ever stored.
					String app_oauth = cookiePref.getString("APP_OAUTH", "");
					String logged_user = cookiePref.getString("LOGGED_USER", "");
					String uid = pref.getString("uid", "0");
					if (TextUtils.isEmpty(app_oauth) || TextUtils.isEmpty(logged_user) || TextUtils.equals(uid, "0")) {
						Log.d("SplashActivity", "user not logined");
						showLoginLayout(330);
					} else {
						Log.d("SplashActivity", "user logined:"+uid);
						// Even with all three values present, the uid must match a user in the
						// local DataHelper store; otherwise the login panel is shown.
						User user = DataHelper.getInstance(getContext()).getUser(uid);
						Log.d("SplashActivity", "user:"+(user==null?"null":"user")+";app_oauth:");
						if (user != null) {
							saveUserAndSetSex(user);
						} else {
							showLoginLayout(330);
						}
					}
				}
			}
		}, 2000);

		//注册手机号
		et_mobile.addTextChangedListener(mobileTextWatcher);
		//密码
		et_password.addTextChangedListener(mobileTextWatcher);
		//验证码
		et_validateCode.addTextChangedListener(mobileTextWatcher);

		//下一步
		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Left-side animations are set before showNext so step two slides in forward;
				// onBackPressed sets the right-side ones for the reverse move.
				vf_login.setInAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.left_in));
				vf_login.setOutAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.left_out));
				sendAuthCode(et_mobile.getText().toString());//验证码
				// Keeps the first three and last four digits. For example, 13800001234 becomes
				// 138****1234 and is shown on step two.
				String phoneHidden = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length()-4);
				tv_phoneHidden.setText(phoneHidden);
				vf_login.showNext();
				v_padding2.setVisibility(View.GONE);
				v_paddingKeyboard.setVisibility(View.VISIBLE);
				// The timer is bound to the step-two send button and started at once, because a
				// code was just requested for this number.
				time.setBtn(btn_sendSms);
				time.start();
			}
		});

		//手机号登陆
		btn_loginByPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the registration flipper and protocol row and swaps in the keyboard
				// spacer. The btn_regByPhone case in onClick reverses exactly these changes.
				vf_login.setVisibility(View.GONE);
				v_padding2.setVisibility(View.GONE);
				v_paddingKeyboard.setVisibility(View.VISIBLE);
				ll_protocol.setVisibility(View.GONE);
				v_padding3.setVisibility(View.VISIBLE);
				time.onFinish();
				final ViewStub viewStub_login = (ViewStub) findViewById(R.id.viewstub_login);
				if (stubView == null) {
					stubView = viewStub_login.inflate();
				} else {
					stubView.setVisibility(View.VISIBLE);
				}
				// These widgets live in the stub's layout, so they can only be found after it is
				// inflated; they are looked up again on every visit.
				ll_loginByPhone=(LinearLayout)findViewById(R.id.ll_loginByPhone);//login
				tv_loginByPassword=(TextView)findViewById(R.id.tv_loginByPassword);//login
				v_linePassword=findViewById(R.id.v_linePassword);//login
				tv_loginByAuthcode=(TextView)findViewById(R.id.tv_loginByAuthcode);//login
				v_lineAuthcode=findViewById(R.id.v_lineAuthcode);//login
				et_loginMobile=(EditText)findViewById(R.id.et_loginMobile);//login
				et_loginPassword=(EditText)findViewById(R.id.et_loginPassword);//login
				et_loginAuthcode=(EditText)findViewById(R.id.et_loginAuthcode);//login
				btn_loginOk=(Button)findViewById(R.id.btn_loginOk);//login
				btn_regByPhone=(Button)findViewById(R.id.btn_regByPhone);//login
				btn_loginSendSms=(Button)findViewById(R.id.btn_loginSendSms);//login
				rl_authCode=(RelativeLayout)findViewById(R.id.rl_authCode);//login
				initLogin();
				btn_regByPhone.setOnClickListener(SplashActivity.this);
				tv_loginByPassword.setOnClickListener(SplashActivity.this);
				tv_loginByAuthcode.setOnClickListener(SplashActivity.this);
				btn_loginSendSms.setOnClickListener(SplashActivity.this);
				btn_loginOk.setOnClickListener(SplashActivity.this);
			}
		});

		//发送验证码
		btn_sendSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A resend retargets and restarts the shared timer before requesting a new code
				// for the step-one number.
				time.setBtn(btn_sendSms);
				time.start();
				sendAuthCode(et_mobile.getText().toString());
			}
		});

		//注册
		btn_regOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				regByPhone();
			}
		});

		tv_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getContext(), AgreementActivity.class));
			}
		});
	}

	//显示登陆注册
	private void showLoginLayout(int height) {
		// Animates v_padding from its current height to 76 dp over 200 ms, then reveals ll_login
		// 220 ms later, just after the animation has ended.
		RelativeLayout.LayoutParams lp1=(RelativeLayout.LayoutParams)v_padding.getLayoutParams();
		ResizeAnimation resizeAnimation = new ResizeAnimation(v_padding);
		resizeAnimation.setDuration(200);
		resizeAnimation.setParams(lp1.height, ImageUtils.dip2px(getContext(), 76));
		v_padding.startAnimation(resizeAnimation);//200ms
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_login.setVisibility(View.VISIBLE);
			}
		}, 220);
	}

	private void regByPhone() {
		// Fields are read fresh at click time. The request goes to Oauth/localOauth, the same
		// endpoint login() uses, but with separate key=value arguments.
		String mobile = et_mobile.getText().toString();
		String pswd = et_password.getText().toString();
		String authCode = et_validateCode.getText().toString();
		String deviceId = PhoneUtils.getDeviceId(getContext());
		dialog.show();
		new OkHttpRequest() {
			@Override
			public void handleResult(String result, int errorCode) {
				dialog.dismiss();
				// A non-zero errorCode indexes the requestError string array to pick the toast
				// text; 0 means the body can be parsed.
				if (errorCode != 0) {
					String error[] = getResources().getStringArray(R.array.requestError);
					showToast(error[errorCode]);
				} else {
					try {
						Gson gson = new Gson();
						CommonResponse<User> commonResponse = gson.fromJson(result, new TypeToken<CommonResponse<User>>() {
						}.getType());
						// Only code 200 counts as registered. Any other code, or a parse
						// exception, shows reg_failed, and the dialog has already been dismissed.
						if (commonResponse.getCode() == 200) {
							showToast(getString(R.string.reg_success));
							User user = commonResponse.getData();
							saveUserAndSetSex(user);
						} else {
							showToast(getString(R.string.reg_failed));
						}
					} catch (Exception e) {
						showToast(getString(R.string.reg_failed));
						Log.e("SplashActivity", "register failed:" + e.toString());
					}
				}
			}
		}.execute(Constants.API_URL + "Oauth/localOauth/", "cellphone=" + mobile, "password=" + pswd, "msg_code=" + authCode, "device_token=" + deviceId);
	}

	private void saveUserAndSetSex(User user) {
		// Persists the user locally, sets the shared loginedUser, and stores uid, which the
		// delayed launch check reads on a later start.
		DataHelper.getInstance(getContext()).saveUser(user);
		loginedUser = user;
		editor.putString("uid", user.getUid());
		editor.commit();
		Log.d("SplashActivity", "user:"+user.getCellphone()+";complete:"+user.getIs_complete());
		// is_complete is parsed as an integer. A value of 0 sends the user to sex selection; any
		// other value goes to getUserInfo and from there to MainActivity.
		if (Integer.parseInt(user.getIs_complete()) == 0) {//未设置性别
			showLoginLayout(280);
			Log.d("SplashActivity", "user:set sex");
			try{
				// Wrapped in try because getCurrentFocus returns null when no view has focus, and
				// any failure here is ignored.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(Exception e){
			}
			vf_login.setVisibility(View.GONE);
			v_padding2.setVisibility(View.VISIBLE);
			ll_loginSyn.setVisibility(View.GONE);
			// Hides every other stub that may be inflated, so the sex-selection stub is the only
			// panel left on screen.
			if(referStub!=null)referStub.setVisibility(View.GONE);
			if(stubView!=null)stubView.setVisibility(View.GONE);
			final ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_setSex);
			if (stubView_setSex == null) {
				stubView_setSex = viewStub.inflate();
			} else {
				stubView_setSex.setVisibility(View.VISIBLE);
			}
			btn_boy = (Button) findViewById(R.id.btn_boy);
			btn_girl = (Button) findViewById(R.id.btn_girl);
			// Both buttons go to onClick, which opens SetProfileActivity with for_who 1 or 2.
			btn_boy.setOnClickListener(this);
			btn_girl.setOnClickListener(this);
			Log.d("SplashActivity", "user:set sex");
		} else {
			getUserInfo(user);
		}
	}

	private void getAppAuth() {//获取Oauth
		// Fires the app auth request without parameters; the result and errorCode are both ignored
		// here.
		new OkHttpRequest() {
			@Override
			public void handleResult(String result, int errorCode) {
			}
		}.execute(Constants.API_URL + "Oauth/appOauth/");
	}

	//登陆页面注册监听
	private void initLogin(){
		// Watcher for the phone-login fields. Unlike registration, a password only needs to be
		// non-empty here.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				login_mobile = et_loginMobile.getText().toString();
				login_mobile_valid = StringUtils.isMobileNO(login_mobile);
				String authCode = et_loginAuthcode.getText().toString();
				login_authcode_valid = (!authCode.isEmpty());
				String password = et_loginPassword.getText().toString();
				login_password_valid = (!password.isEmpty());

				// The send-code button is active only in code mode with a valid number; in
				// password mode it stays disabled.
				if (loginType==2 && login_mobile_valid) {
					btn_loginSendSms.setEnabled(true);
				} else {
					btn_loginSendSms.setEnabled(false);
				}

				// For example, password mode with a valid number and the password "a" enables
				// login, while code mode with the same input stays disabled until a code is typed.
				if ((loginType==1 && login_mobile_valid && login_password_valid) || (loginType==2 && login_mobile_valid && login_authcode_valid)) {
					btn_loginOk.setEnabled(true);
				} else {
					btn_loginOk.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		et_loginMobile.addTextChangedListener(textWatcher);
		et_loginPassword.addTextChangedListener(textWatcher);
		et_loginAuthcode.addTextChangedListener(textWatcher);
	}

	//发送验证码
	private void sendAuthCode(String mobile) {
		// Only failures are reported; a successful send shows nothing, and the timer is started by
		// the caller.
		new OkHttpRequest() {
			@Override
			public void handleResult(String result, int errorCode) {
				if (errorCode != 0) {
					String error[] = getResources().getStringArray(R.array.requestError);
					showToast(error[errorCode]);
				}
			}
		}.execute(Constants.API_URL + Constants.SEND_SMS, "cellphone=" + mobile);
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public void onClick(View view) {
		// The intent and bundle are built on every click but used only by the two sex buttons.
		Intent intent = new Intent(getContext(), SetProfileActivity.class);
		Bundle bundle = new Bundle();
		int for_who;
		switch (view.getId()) {
			case R.id.btn_loginByWechat:
				loginBy("wechat");
				break;
			case R.id.btn_loginByTaobao:
				showLogin(view);
				break;
			case R.id.btn_loginByWeibo:
				loginBy("weibo");
				break;
			case R.id.tv_loginByPassword://密码登陆
				// Password mode clears the code field and swaps tab colours, the underline, and
				// the visible input before setting loginType.
				et_loginAuthcode.setText("");
				tv_loginByPassword.setTextColor(getResources().getColor(android.R.color.white));
				v_linePassword.setVisibility(View.VISIBLE);
				v_lineAuthcode.setVisibility(View.INVISIBLE);
				tv_loginByAuthcode.setTextColor(getResources().getColor(R.color.whiteTrans));
				rl_authCode.setVisibility(View.GONE);
				et_loginPassword.setVisibility(View.VISIBLE);
				loginType=1;
				break;
			case R.id.tv_loginByAuthcode:
				et_loginPassword.setText("");
				tv_loginByAuthcode.setTextColor(getResources().getColor(android.R.color.white));
				v_linePassword.setVisibility(View.INVISIBLE);
				v_lineAuthcode.setVisibility(View.VISIBLE);
				tv_loginByPassword.setTextColor(getResources().getColor(R.color.whiteTrans));
				rl_authCode.setVisibility(View.VISIBLE);
				et_loginPassword.setVisibility(View.GONE);
				loginType=2;
				// Rechecks the typed number immediately, so the send-code button is enabled on
				// switching modes if the number already passes isMobileNO.
				login_mobile = et_loginMobile.getText().toString();
				login_mobile_valid = StringUtils.isMobileNO(login_mobile);
				if(login_mobile_valid)
					btn_loginSendSms.setEnabled(true);
				else
					btn_loginSendSms.setEnabled(false);
				break;
			case R.id.btn_loginSendSms:
				time.setBtn(btn_loginSendSms);
				sendAuthCode(et_loginMobile.getText().toString());
				time.start();
				break;
			case R.id.btn_loginOk:
				login();
				break;
			case R.id.btn_regByPhone:
				// Leaves phone login for registration by undoing the visibility changes
				// btn_loginByPhone made and ending the timer.
				ll_loginByPhone.setVisibility(View.GONE);
				v_padding2.setVisibility(View.VISIBLE);
				v_paddingKeyboard.setVisibility(View.GONE);
				ll_protocol.setVisibility(View.VISIBLE);
				v_padding3.setVisibility(View.GONE);
				vf_login.setVisibility(View.VISIBLE);
				time.onFinish();
				break;
			case R.id.btn_boy:
				// for_who 1 for the boy button and 2 for the girl button, each passed with
				// activity "splash" to SetProfileActivity.
				for_who=1;
				bundle.putInt("for_who", for_who);
				bundle.putString("activity","splash");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.btn_girl:
				for_who=2;
				bundle.putInt("for_who", for_who);
				bundle.putString("activity","splash");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void loginBy(final String platformStr) {
		// Only "wechat" and "weibo" are handled; any other string does nothing.
		if (TextUtils.equals(platformStr, "wechat") || TextUtils.equals(platformStr, "weibo")) {
			Platform platform = null;
			if (TextUtils.equals(platformStr, "wechat"))
				platform = ShareSDK.getPlatform(Wechat.NAME);
			else
				platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			// When ShareSDK already holds a valid authorization, the ThirdUser is built from the
			// platform's stored user data without a new prompt.
			if (platform.isAuthValid()) {
				String res = "id:" + platform.getDb().getUserId() + ";name:" + platform.getDb().getUserName() + ",avatar:" + platform.getDb().getUserIcon();
				Log.d("AcountActivity", "weixin user:" + res);
				showToast("授权成功");
				ThirdUser thirdUser = new ThirdUser(platform.getDb().getUserId(), 1, platform.getDb().getUserName(), platform.getDb().getUserIcon(), platform.getDb().getToken(), PhoneUtils.getDeviceId(getContext()));
				oauthAccess(thirdUser);
			} else {
				dialog.show();
				platform.SSOSetting(false);
				// The listener is attached before showUser so the outcome of the authorization
				// that follows is delivered here; each branch dismisses the loading dialog.
				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						Log.d("AcountActivity", "user:" + StringUtils.getIteratorHashmap(hashMap));
						showToast("授权成功");
						ThirdUser thirdUser = null;
						if (TextUtils.equals(platformStr, "wechat"))
							thirdUser = new ThirdUser(hashMap.get("openid").toString(), 1, hashMap.get("nickname").toString(), hashMap.get("headimgurl").toString(), platform.getDb().getToken(), PhoneUtils.getDeviceId(getContext()));
						else if (TextUtils.equals(platformStr, "weibo"))
							thirdUser = new ThirdUser(hashMap.get("id").toString(), 2, hashMap.get("name").toString(), hashMap.get("avatar_large").toString(), platform.getDb().getToken(), PhoneUtils.getDeviceId(getContext()));
						// The ThirdUser comes from keys in the returned profile map, with type 1
						// for the WeChat branch and 2 for the Weibo branch; showLogin uses 3.
						oauthAccess(thirdUser);
						dialog.dismiss();
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						dialog.dismiss();
						showToast("授权失败，请重试");
					}

					@Override
					public void onCancel(Platform platform, int i) {
						dialog.dismiss();
						showToast("授权取消");
					}
				});
				// Requests the current user's profile, which first runs authorization; the result
				// comes back through the listener above.
				platform.showUser(null);
			}
		}
	}

	private void login() {
		dialog.show();
		// Builds a single form string, which is passed to the "singleParam" request. For example,
		// code mode yields cellphone=…&device_token=…&msg_code=….
		String param="cellphone="+ et_loginMobile.getText().toString()+"&device_token="+ PhoneUtils.getDeviceId(getContext());
		if(loginType==1){
			param+="&password="+ et_loginPassword.getText().toString();
		} else if (loginType == 2) {
				param+="&msg_code="+ et_loginAuthcode.getText().toString();
		}

		new OkHttpRequest("singleParam") {
			@Override
			public void handleResult(String result, int errorCode) {
				dialog.dismiss();
				if (errorCode != 0) {
					String error[] = getResources().getStringArray(R.array.requestError);
					showToast(error[errorCode]);
				} else {
					try{
						Gson gson = new Gson();
						CommonResponse<User> commonResponse = gson.fromJson(result, new TypeToken<CommonResponse<User>>() {}.getType());
						int code = commonResponse.getCode();
						if(code==200){
							User user = commonResponse.getData();
							saveUserAndSetSex(user);
						}else if(code==4002){
							showToast(getString(R.string.password_invalid));
						}else{
							showToast(getString(R.string.login_failed));
						}
					}catch(Exception e){
						showToast(getString(R.string.login_failed));
						Log.e("SplashActivity", "login_failed:"+e.toString());
					}
				}
			}
		}.execute(Constants.API_URL + "Oauth/localOauth/", param);
	}

	private void getUserInfo(final User user) {
		// Sends only the URL, with no user parameters. The dialog is dismissed in the callback in
		// case a caller left it open.
		new OkHttpRequest() {
			@Override
			public void handleResult(String result, int errorCode) {
				dialog.dismiss();
				if (errorCode != 0) {
					String error[] = getResources().getStringArray(R.array.requestError);
					showToast(error[errorCode]);
					showLoginLayout(330);
				} else {
					try{
						Gson gson = new Gson();
						CommonResponse<UserInfo> commonResponse = gson.fromJson(result, new TypeToken<CommonResponse<UserInfo>>() {
						}.getType());
						// The body is parsed twice: Gson gives the UserInfo, and a JSONObject
						// supplies data.uname, which is copied onto the User before both are
						// saved.
						JSONObject jsonObject=new JSONObject(result);
						int code = commonResponse.getCode();
						if(code==200){
							UserInfo userInfo = commonResponse.getData();
							JSONObject userObj=jsonObject.getJSONObject("data");
							user.setUname(userObj.getString("uname"));
							DataHelper.getInstance(getContext()).saveUserInfo(userInfo);
							DataHelper.getInstance(getContext()).saveUser(user);
							// finish() removes the splash so Back from MainActivity does not
							// return to it.
							startActivity(new Intent(getContext(), MainActivity.class));
							finish();
						}else{
							// Code 4002 only shows a toast, while other codes and exceptions also
							// bring back the login panel.
							if(code==4002){
								showToast("密码错误!");
							}else{
								showToast("登录失败!");
								showLoginLayout(330);
							}
							Log.e("SplashActivity", "get userinfo error!");
						}
					}catch (Exception e){
						Log.e("SplashActivity", "get userinfo error!:"+e.toString());
						showLoginLayout(330);
					}
				}
			}
		}.execute(Constants.API_URL + "User/getUserInfo");
	}

	@Override
	public void onBackPressed() {
		// On step two, Back returns to step one with right-side animations and restores step one's
		// spacers; elsewhere the default Back behaviour applies.
		if(vf_login.getCurrentView()==twoView){
			vf_login.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
			vf_login.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
			v_padding2.setVisibility(View.VISIBLE);
			v_paddingKeyboard.setVisibility(View.GONE);
			ll_protocol.setVisibility(View.VISIBLE);
			v_padding3.setVisibility(View.GONE);
			vf_login.showPrevious();
		}else{
			super.onBackPressed();
		}
	}


	public void showLogin(View v) {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		// On success, the Alibaba session's authorization code fills the access-token slot of a
		// type-3 ThirdUser, which goes to oauthAccess like the other platforms.
		loginService.showLogin(this, new LoginCallback() {
			@Override
			public void onSuccess(Session session) {
				ThirdUser thirdUser = new ThirdUser(session.getUserId(), 3, session.getUser().nick, session.getUser().avatarUrl, session.getAuthorizationCode(), PhoneUtils.getDeviceId(getContext()));
				Log.d("SplashActivity", "taobao user:"
						+ "-isLogin-" + session.isLogin()
						+ "-UserId-" + session.getUserId()
						+ "-LoginTime-" + session.getLoginTime() + "[user]:" + "nick=" + session.getUser().nick + "头像" + session.getUser().avatarUrl);
				showToast("授权成功");
				oauthAccess(thirdUser);
			}

			@Override
			public void onFailure(int code, String msg) {
				showToast("授权失败，请重试");
			}
		});
	}

	private void oauthAccess(final ThirdUser thirdUser) {
		dialog.show();
		// Only the avatar is URL-encoded. UTF-8 is a charset every Java platform must support, so
		// the catch is not reached in practice.
		try {
			new OkHttpRequest() {
				@Override
				public void handleResult(String result, int errorCode) {
					dialog.dismiss();
					if (errorCode != 0) {
						String error[] = getResources().getStringArray(R.array.requestError);
						showToast(error[errorCode]);
					} else {
						try {
							Gson gson = new Gson();
							CommonResponse<User> commonResponse = gson.fromJson(result, new TypeToken<CommonResponse<User>>() {
							}.getType());
							User user = commonResponse.getData();
							// loginedUser is assigned before the null check, so updateAvatar's
							// callback can read its uid; a null user returns to the login panel.
							loginedUser=user;
							if (user != null) {
								updateAvatar(thirdUser.getAvatar(), thirdUser.getUname());
								saveUserAndSetSex(user);
							} else {
								showLoginLayout(330);
							}
						} catch (Exception e) {
							Log.e("SplashActivity", "accessOauth error:" + e.toString());
							showToast("登录失败!");
						}
					}
				}
			}.execute(Constants.API_URL + "Oauth/accessOauth", "type_uid=" + thirdUser.getType_uid(), "type=" + thirdUser.getType(), "uname=" + thirdUser.getUname(), "avatar=" + URLEncoder.encode(thirdUser.getAvatar(), "UTF-8"), "access_token=" + thirdUser.getAccess_token(), "device_token=" + thirdUser.getDevice_token());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void updateAvatar(final String avatar, final String nickname) {
		Log.d("SplashActivity","头像地址:"+avatar);
		// A value starting with "http" is downloaded and handed to uploadAvatarImage, whose
		// success calls this method again with the server's image path. That path gets no second
		// download, which ends the chain.
		if(avatar.startsWith("http")) {
			ImageDownload imageDownload = new ImageDownload();
			imageDownload.setDownloadListener(new ImageDownload.DownLoadListener() {
				@Override
				public void onDownloaded(String fileName) {
					uploadAvatarImage(fileName,nickname);
				}
			});
			imageDownload.execute(avatar);
		}
		// The avatar and name are always saved, whatever the prefix. On code 200 the local
		// UserInfo gets IMG_URL prepended to the avatar, and parse errors are swallowed.
		new OkHttpRequest() {
			@Override
			public void handleResult(String result, int errorCode) {
				if (errorCode != 0) {
					String error[] = getResources().getStringArray(R.array.requestError);
					showToast(error[errorCode]);
				} else {
					try{
						JSONObject jsonObject=new JSONObject(result);
						int code=jsonObject.getInt("code");
						if(code==200){
							UserInfo userInfo=DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
							userInfo.setAvatar(Constants.IMG_URL+avatar);
							DataHelper.getInstance(getContext()).saveUserInfo(userInfo);
						}
					}catch (Exception e){
						;
					}
				}
			}
		}.execute(Constants.API_URL + "User/saveUserInfos", "avatar=" + avatar, "uname="+ nickname);
	}

	private void uploadAvatarImage(final String filename,final String nickname) {
		// Reads the downloaded file from the app folder made in initView; if it is missing,
		// nothing is uploaded and no message is shown.
		File file = new File(Environment.getExternalStorageDirectory() + "/oblerex", filename);
		if(!file.exists())return;
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		multipartBuilder.type(MultipartBuilder.FORM);
		multipartBuilder.addFormDataPart("pic" + "[]", "avatar.jpeg", RequestBody.create(MEDIA_TYPE_IMAGE, file));
		RequestBody requestBody = multipartBuilder.build();

		new UpLoadImageOkHttpRequest(Constants.API_URL + "User/uploadImage") {
			@Override
			public void handleResult(String result, int errorCode) {
				dialog.dismiss();
				if (errorCode != 0) {
					String error[] = getResources().getStringArray(R.array.requestError);
					showToast(error[errorCode]);
				} else {
					try {
						Gson gson = new Gson();
						UploadImageResponse upRes = gson.fromJson(result, UploadImageResponse.class);
						if (upRes.getCode() == 200) {
							// The first returned image path is fed back to updateAvatar, which
							// then saves it to the profile.
							updateAvatar(upRes.getData().getImages()[0],nickname);
						} else {
							showToast(upRes.getMessage());
						}
					} catch (Exception e) {
						showToast(getString(R.string.systemError));
						Log.e("UserInfoActivity", "add avatar error:" + e.toString());
					}
				}
			}
		}.execute(requestBody);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Forwarded to the Alibaba SDK first so its login flow can finish; any exception from
			// it is logged and the normal handling continues.
			CallbackContext.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e("SplashActivity", "CallbackContext error:" + e.toString());
		}
		if(resultCode==RESULT_OK) {
			// Only a RESULT_OK reply for SET_PROFILE reopens the login panel; every other result
			// is ignored.
			if (requestCode == SET_PROFILE) {
				showLoginLayout(330);
			}
		}
	}

	@Override
	public boolean isSetTintBar() {
		return false;
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		// Ends the shared timer when the activity is destroyed.
		time.onFinish();
	}
}
