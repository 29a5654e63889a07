/*
 * Base fragment that builds its view once and keeps it across view recreation. onCreateView runs
 * initParams, bindView or bindLayout, initView and doBusiness only while mContextView is null.
 * onDestroyView detaches the kept view from its parent so it can be returned again. onCreate
 * records the uid token and whether that user's profile is complete. onResume compares them with
 * the stored token and calls onLoginStateChanged when the user changes, or onInfoCompleted when
 * the same user's profile becomes complete.
 */
package com.yn.oblerex.activity.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.inter.IBaseFragment;
import com.yn.oblerex.activity.base.inter.IRequest;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.local.LegacyLocalCache;

@Deprecated
public abstract class OldBaseFragment extends Fragment implements IBaseFragment, IRequest {

	//fragment主视图
	protected View mContextView = null;

	/**
	 * False only for a logged-in user with a cached record whose isComplete is 0 or less; logged
	 * out or no cached record gives true.
	 */
	protected boolean bInfoCompleted;

	public LegacyLocalCache localDbProvider;

	//当前用户id，用于监测账号是否改变，改变了后要重新初始化一些数据
	protected String currentUid;

	// share references
	protected SharedPreferences pref;

	protected Toast mToast;

	protected TextView message;
	protected TextView msgSub;

	protected Toolbar toolbar;
	protected TextView tvTitle;

	protected String title = "";

	@Override
	public Activity getContext() {
		return getActivity();
	}

	protected final String TAG = this.getClass().getSimpleName();


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		localDbProvider = LegacyLocalCache.getInstance();
		if (currentUid == null) {
			currentUid = AppUtils.getLocalToken(pref);
			// Example: logged in with a cached user whose isComplete is 0 gives false; isComplete
			// 1, or no cached user, gives true.
			bInfoCompleted = AppUtils.isLoggedIn(pref) ?
					!(localDbProvider.getUser(AppUtils.getLocalToken(pref)) != null
							&& localDbProvider.getUser(AppUtils.getLocalToken(pref)).getIsComplete() <= 0) : true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates the view; calls after onDestroyView return the kept view without
		// rerunning initView or doBusiness, but setMyActionBar still runs to hand the toolbar to
		// the activity again.
		boolean inited = false;
		if (mContextView == null) {
			inited = true;
		}
		if (inited) {
			this.initParams(getArguments());

			View view = bindView();
			if (view == null) {
				mContextView = inflater.inflate(bindLayout(), container, false);
			} else {
				mContextView = view;
			}

			this.initView();
		}
		setMyActionBar();
		if (inited) {
			this.doBusiness(getActivity());
		}
		return mContextView;
	}

	public void onInfoCompleted() {
		//信息完善之后要执行的方法
	}

	public void onLoginStateChanged() {
		//当前用户id改变（切换和登录）之后的需要重新初始化的内容
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A kept view still attached to its old container can't be added to a new one, so it is
		// removed here for the next onCreateView.
		if (mContextView != null) {
			if (mContextView.getParent() != null) {
				((ViewGroup) mContextView.getParent()).removeView(mContextView);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);

		//onResume中检查这一条，如果当前id和先前不同，重新activity的初始化内容
		if (!AppUtils.getLocalToken(pref).equals(currentUid)) {
			// A changed token means a login, logout or account switch; the completion flag is
			// recomputed with the same rule as onCreate before subclasses are notified.
			currentUid = AppUtils.getLocalToken(pref);
			bInfoCompleted = AppUtils.isLoggedIn(pref) ?
					!(localDbProvider.getUser(currentUid) != null
							&& localDbProvider.getUser(currentUid).getIsComplete() <= 0) : true;
			onLoginStateChanged();
		} else if (!bInfoCompleted && AppUtils.isLoggedIn(pref)) {

			// Only an incomplete-to-complete change for the same user fires onInfoCompleted, and
			// just once, since bInfoCompleted then stays true until the user changes.
			if (localDbProvider.getUser(AppUtils.getLocalToken(pref)).getIsComplete() > 0) {
				bInfoCompleted = true;
				onInfoCompleted();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reads from mContextView, so it only works after onCreateView has set the view.
	 */
	public void setMyActionBar() {
		toolbar = (Toolbar) mContextView.findViewById(R.id.toolbar);
		tvTitle = (TextView) mContextView.findViewById(R.id.tv_title);
		if (toolbar != null) {
			toolbar.setTitle("");
		}
		if (!TextUtils.isEmpty(bindTitle()) && tvTitle != null) {
			tvTitle.setText(bindTitle());
		}
		Activity activity = getContext();
		// The two checks are independent; the toolbar becomes the support action bar of whichever
		// base the host activity extends.
		if (activity instanceof OldBaseActivity) {
			if (toolbar != null) {
				((OldBaseActivity) activity).setMySupportActionBar(toolbar);
			}
		}
		if (activity instanceof BaseActivity) {
			if (toolbar != null) {
				((BaseActivity) activity).setMySupportActionBar(toolbar);
			}
		}
	}


	public void showToast(String msg) {
		View view = getContext().getLayoutInflater().inflate(R.layout.layout_toast, null);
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

	/**
	 * Shares one Toast with the single-argument overload; this layout also shows the second line
	 * in msgSub.
	 */
	public void showToast(String msg, String excuseMsg) {
		View view = getContext().getLayoutInflater().inflate(R.layout.layout_toast_2, null);
		message = (TextView) view.findViewById(R.id.tv_toast);
		msgSub = (TextView) view.findViewById(R.id.tv_toast_sub);

		if (mToast == null) {
			mToast = new Toast(getContext());
		}
		message.setText(msg);
		msgSub.setText(excuseMsg);
		msgSub.setVisibility(View.VISIBLE);

		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(view);
		mToast.show();
	}
}
