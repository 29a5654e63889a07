/*
 * Shows the user's own web page in a WebView and turns calls from the page script into native
 * actions. Four script names share one JsInterface, which passes each click string to
 * webviewClick. Depending on the string, webviewClick opens the password or profile screen, shows
 * a nickname dialog, or opens a detail page. A nickname is saved on the server and, after a 200
 * reply, is also stored locally and announced on the bus. Otto events for profile, nickname,
 * avatar and favourite changes reload the page. The fragment registers on the bus in onResume and
 * unregisters in onDestroy.
 */
package mobi.oblerex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import mobi.oblerex.android.R;
import mobi.oblerex.android.activity.ChangePassActivity;
import mobi.oblerex.android.activity.RecomDetailActivity;
import mobi.oblerex.android.activity.SettingActivity;
import mobi.oblerex.android.activity.UserInfoActivity;
import mobi.oblerex.android.core.BaseWebViewFragment;
import mobi.oblerex.android.core.BusProvider;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.JsInterface;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.db.DataHelper;
import mobi.oblerex.android.db.UserInfo;
import mobi.oblerex.android.event.UserAvatarEvent;
import mobi.oblerex.android.event.UserFavorEvent;
import mobi.oblerex.android.event.UserNickEvent;
import mobi.oblerex.android.event.UserProfileEvent;
import mobi.oblerex.android.widget.MineWebViewClient;

import org.json.JSONObject;

public class MineFragment extends BaseWebViewFragment {

	private JsInterface JSInterface2 = new JsInterface();
	FrameLayout fl_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The mine page address is stored before the base onCreate so initView can load it.
		setUrl(Constants.MINE_URL);

		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu is not called and the settings item
		// never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_mine;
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
		// iv_loading must be set before super.initView; webView and ll_weberror come from the base
		// afterwards.
		iv_loading = (ImageView) mContextView.findViewById(R.id.iv_loading);
		super.initView();
		fl_loading = (FrameLayout) mContextView.findViewById(R.id.fl_loading);

		// All four names point at the same object, so the page can use any of them. The string it
		// passes, not the name, picks the branch in wvHasClickEvent.
		webView.addJavascriptInterface(JSInterface2, "AppEditPass");
		webView.addJavascriptInterface(JSInterface2, "AppEditUserInfo");
		webView.addJavascriptInterface(JSInterface2, "AppAddNickname");
		webView.addJavascriptInterface(JSInterface2, "AppShowDetail");
		webView.setWebViewClient(new MineWebViewClient(getContext(), fl_loading,
				ll_weberror));// 启动应用自带的浏览器

		webView.loadUrl(url);

		JSInterface2.setWvClientClickListener(new webviewClick());

	}

	/**
	 * Request code sent with the dialog bundle and checked again in handleData; the two only need
	 * to agree.
	 */
	private static final int SETTING_NICK = 43;

	/**
	 * Pre-fills the dialog with loginedUser's current name and saves the entered text through the
	 * handler below.
	 */
	private void showNickInput() {

		InputDialogFragment.DataHandler dataHandler = new InputDialogFragment.DataHandler() {

			@Override
			public void handleData(final String txt, int code) {
				Log.d("UserInfo", "requestCode:" + code + ";txt:" + txt);
				// The avatar defaults to a single space when no stored user or avatar exists.
				// Otherwise the stored avatar is sent with Constants.IMG_URL removed, so IMG_URL
				// followed by "a.jpg" is sent as "a.jpg".
				String avatar = " ";
				UserInfo user2 = DataHelper.getInstance(getContext()).getUserInfo(
						loginedUser.getUid());
				if (user2 != null && user2.getAvatar() != null) {
					Log.d("UserInfo", "avatar:" + user2.getAvatar());
					avatar = user2.getAvatar().replace(Constants.IMG_URL, "");
				}
				// Only a call carrying SETTING_NICK triggers the save; any other code is ignored.
				if (code == SETTING_NICK) {
					// Sends uname and avatar form pairs to User/saveUserInfos and handles the
					// reply in handleResult.
					new OkHttpRequest() {

						@Override
						public void handleResult(String result, int errorCode) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only code 200 counts as success; any other code leaves the local
								// user untouched and shows nothing. An unparsable reply shows the
								// failure toast.
								if (jsonObject.getInt("code") == 200) {
									// The local copy changes only after the server confirms. The
									// bus event then lets other subscribers refresh, and this page
									// reloads.
									loginedUser.setUname(txt);
									DataHelper.getInstance(getContext()).saveUser(loginedUser);
									UserNickEvent userNickEvent = new UserNickEvent();
									userNickEvent.setChanged(true);
									BusProvider.getInstance().post(userNickEvent);
									webView.reload();
								}

							} catch (Exception e) {
								showToast("设置昵称失败!");
							}

						}
					}.execute(Constants.API_URL + "User/saveUserInfos", "uname=" + txt, "avatar="
							+ avatar);

				}

			}
		};

		// These keys match what InputDialogFragment reads in onCreate. inputType and maxLength are
		// not set, so the dialog uses plain text with no length limit.
		Bundle bundle = new Bundle();
		bundle.putString("title", "请设置昵称");
		bundle.putString("text", loginedUser.getUname());
		bundle.putInt("requestCode", SETTING_NICK);
		bundle.putString("posButton", "确定");
		bundle.putString("negButton", "取消");
		// The dialog hands the text to this handler.
		InputDialogFragment.show(getActivity(), bundle, dataHandler);
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_mine, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Settings opens SettingActivity, and every item still falls through to the base handler.
		if (id == R.id.action_settings) {
			getContext().startActivity(new Intent(getContext(), SettingActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps the click strings from the page to native screens.
	 */
	class webviewClick implements JsInterface.wvClientClickListener {

		@Override
		public void wvHasClickEnvent() {

		}

		@Override
		public void wvHasClickEvent(String url) {
			Log.d("MineFragment", "wvHasClickEvent,url:" + url);
			// Dispatches on the action string from the page; any other string is the detail
			// address that showDetail hands on.
			if (TextUtils.equals(url, "editPass")) {
				Intent intent = new Intent(getContext(), ChangePassActivity.class);
				startActivity(intent);
			} else if (TextUtils.equals(url, "editUserInfo")) {
				Intent intent = new Intent(getContext(), UserInfoActivity.class);
				startActivity(intent);
			} else if (TextUtils.equals(url, "addNickname")) {
				showNickInput();
			} else {
				Intent intent = new Intent(getContext(), RecomDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}

	}

	/**
	 * 用户资料变更后刷新页面
	 * 
	 * @param userProfileEvent
	 */
	@Subscribe
	public void onUserProfileSetted(UserProfileEvent userProfileEvent) {
		// Reloads only when the event reports a change; an unchanged event is just logged.
		Log.e("RecommendFragment", "onUserProfileEvent:" + userProfileEvent.isChanged());
		if (userProfileEvent.isChanged()) {
			webView.reload();
		}
	}

	@Subscribe
	public void onUserNickSetted(UserNickEvent userNickEvent) {
		Log.e("MineFragment", "onUserNickEvent:" + userNickEvent.isChanged());
		if (userNickEvent.isChanged()) {
			webView.reload();
		}
	}

	@Subscribe
	public void onUserAvatarSetted(UserAvatarEvent userAvatarEvent) {
		Log.e("MineFragment", "onUserAvatarEvent:" + userAvatarEvent.isChanged());
		if (userAvatarEvent.isChanged()) {
			webView.reload();
		}
	}
	
	/**
	 * 喜欢变更后刷新页面
	 * 
	 * @param userFavorEvent
	 */
	@Subscribe
	public void onUserFavorSetted(UserFavorEvent userFavorEvent) {
		Log.e("RecommendFragment", "userFavorEvent:" + userFavorEvent.isChanged());
		if (userFavorEvent.isChanged()) {
			webView.reload();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Registration happens on every resume and removal only in onDestroy, so the
			// subscriber methods can run while the fragment is paused. Exceptions from either call
			// are ignored.
			BusProvider.getInstance().register(this);
		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			BusProvider.getInstance().unregister(this);
		} catch (Exception e) {
		}
	}

}
