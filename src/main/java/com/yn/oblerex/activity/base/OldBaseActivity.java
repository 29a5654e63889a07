/*
 * Base activity that runs a fixed setup sequence in onCreate. It caches a main-thread Handler, the
 * default preferences and the local cache, registers itself with the application and loads the
 * logged-in user. It then calls the subclass hooks initParams, bindView or bindLayout, initView
 * and doBusiness, in that order. The toolbar is wired between setting the content and initView, so
 * toolbar and tvTitle are ready by initView. onResume reloads the user and starts analytics
 * paging, and onPause ends it. onDestroy unregisters the activity and unsubscribes every Rx
 * subscription gathered in subscriptions.
 */
package com.yn.oblerex.activity.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.inter.IBaseActivity;
import com.yn.oblerex.activity.base.inter.IRequest;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.app.OblerexApplication;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.local.LegacyLocalCache;

@Deprecated
public abstract class OldBaseActivity extends AppCompatActivity implements IBaseActivity, IRequest {
	/**
	 * Cast of getApplication, so the app must run with an OblerexApplication or onCreate throws
	 * ClassCastException.
	 */
	protected OblerexApplication oblerexApplication = null;

	public LegacyLocalCache localDbProvider;

	protected Handler handler;

	protected SharedPreferences pref;

	protected BaseUser loginedUser;

	/**
	 * Subclasses add their Rx subscriptions here; onDestroy unsubscribes the whole set at once so
	 * none outlive the activity.
	 */
	protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

	/**
	 * Simple class name, used as the analytics page name in onResume and onPause.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	protected Toast mToast;
	private TextView message;
	private TextView msgSub;
	public Toolbar toolbar;
	public TextView tvTitle;
	protected String title = "";
	/**
	 * Set when the back key goes down in onKeyDown and not reset anywhere in this class.
	 */
	protected boolean isBackPressed = false;
	SystemBarTintManager tintManager;

	public Handler getHandler() {
		return handler;
	}

	public SharedPreferences getPref() {
		return pref;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(getMainLooper());
		oblerexApplication = (OblerexApplication) getApplication();
		// If this guard fails, pref and localDbProvider stay null, and initLoginUser just below
		// reads both.
		if (getApplicationContext() != null) {
			localDbProvider = LegacyLocalCache.getInstance();
			pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		BaseApplication.getInstance().addActivity(this);

		initLoginUser();

		// getExtras returns null when the intent has no extras; an empty Bundle is passed instead
		// so initParams never receives null.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		initParams(bundle);

		boolean setTintBar = isSetTintBar();
		tintManager = new SystemBarTintManager(this);
		if (setTintBar) {
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.statusBarMask));
		}

		// A non-null view from bindView wins; bindLayout is only used when bindView returns null.
		View view = bindView();
		if (view == null) {
			setContentView(bindLayout());
		} else {
			setContentView(view);
		}
		// Must follow setContentView, because it looks up toolbar and tv_title in the content just
		// set.
		setMyActionBar();
		initView();
		doBusiness(this);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
	}

	protected void initLoginUser() {
		// The local token is parsed as an integer uid, so a non-numeric token throws
		// NumberFormatException. A user is loaded only for uid > 0; otherwise loginedUser is
		// cleared.
		int uid = Integer.parseInt(AppUtils.getLocalToken(pref));
		loginedUser = null;
		if (uid > 0) {
			loginedUser = localDbProvider.getUser(String.valueOf(uid));
		}
	}

	protected String getActionbarTitle() {
		return title;
	}

	/**
	 * Only stores the title; it reaches tvTitle in setMyActionBar during onCreate, so a call from
	 * initParams shows, while a later call does not update the screen.
	 */
	protected void setActionbarTitle(String title) {
		this.title = title;

	}

	public boolean isSetTintBar() {
		return true;
	}

	public void setMySupportActionBar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		this.toolbar = toolbar;
	}

	/**
	 * The toolbar's own title is cleared so only tvTitle shows text; an empty title leaves tvTitle
	 * as the layout defined it.
	 */
	public void setMyActionBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		if (toolbar != null) {
			toolbar.setTitle("");
		}
		if (!TextUtils.isEmpty(getActionbarTitle()) && tvTitle != null) {
			tvTitle.setText(getActionbarTitle());
		}
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
		destroy();
		if (!subscriptions.isUnsubscribed()) {
			subscriptions.unsubscribe();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBackPressed = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Glide.get(getContext()).clearMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
		// Page start and end skip MainActivity by its simple class name, and onResume uses the
		// same check, so starts and ends stay paired.
		if (!TAG.equals("MainActivity")) {
			MobclickAgent.onPageEnd(TAG);
		}
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so a login or logout done on another screen is picked up here.
		initLoginUser();
		resume();
		if (!TAG.equals("MainActivity")) {
			MobclickAgent.onPageStart(TAG);
		}
		MobclickAgent.onResume(getApplicationContext());
	}

	public void pause() {
	}

	/**
	 * Relies on toolbar having been found by setMyActionBar; the arrow click calls onBackPressed
	 * directly instead of going through the home menu item.
	 */
	protected void setBackArrowVisible() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.mipmap.md_nav_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	/**
	 * One Toast is reused across calls; each call inflates a fresh layout and swaps it in, so a
	 * quick second toast replaces the first one's view.
	 */
	public void showToast(String msg) {
		View view = getLayoutInflater().inflate(R.layout.layout_toast, null);
		message = (TextView) view.findViewById(R.id.tv_toast);
		msgSub = (TextView) view.findViewById(R.id.tv_toast_sub);

		if (mToast == null) {
			mToast = new Toast(getContext());
		}

		message.setText(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(view);
		mToast.show();
	}

	public void showToast(String msg, String excuseMsg) {
		View view = getLayoutInflater().inflate(R.layout.layout_toast_2, null);
		message = (TextView) view.findViewById(R.id.tv_toast);
		msgSub = (TextView) view.findViewById(R.id.tv_toast_sub);
		if (mToast == null) {
			// This overload creates the shared Toast with the application context, the other
			// overload with the activity; whichever runs first decides which is kept.
			mToast = new Toast(getApplicationContext());
		}
		message.setText(msg);
		msgSub.setText(excuseMsg);
		msgSub.setVisibility(View.VISIBLE);

		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(view);
		mToast.show();
	}

	protected Activity getContext(){
		return this;
	}

}
