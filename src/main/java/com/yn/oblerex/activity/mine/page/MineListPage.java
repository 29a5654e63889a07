/*
 * Fills a list of rows with the collected count and the unread-message badge of the locally cached
 * user, and sends each row's click to its screen. The shop row first requests a shop token, then
 * opens the returned URL in a web screen or shows the error as a toast. Each resume refreshes the
 * user info and asks the feedback SDK for its unread count. The SDK answers asynchronously through
 * a weakly held callback, which switches to the UI thread to show or hide a red dot on the
 * settings row.
 */
package com.yn.oblerex.activity.mine.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.base.inter.IResult;
import com.yn.oblerex.activity.main.NormalWebActivity;
import com.yn.oblerex.activity.mine.InviteFriendActivity;
import com.yn.oblerex.activity.mine.MessageActivity;
import com.yn.oblerex.activity.mine.collection.CollectionActivity;
import com.yn.oblerex.activity.setting.SettingActivity;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.local.LegacyLocalCache;

import java.lang.ref.WeakReference;

public class MineListPage extends MinePage implements View.OnClickListener {

	/**
	 * Assigned in initView, which the base constructor calls; these fields must keep no
	 * initializers, or those would run after super() and overwrite the views.
	 */
	private TextView tvFav, tvMessage;

	public MineListPage(Context context, Fragment fragment, View viewMain) {
		super(context, fragment, viewMain);
	}

	@Override
	protected void initView() {
		View itemFav = mViewMain.findViewById(R.id.item_fav);
		View itemMessage = mViewMain.findViewById(R.id.item_message);
		View itemShop = mViewMain.findViewById(R.id.item_shop);
		View itemInvite = mViewMain.findViewById(R.id.item_invite);
		View itemSetting = mViewMain.findViewById(R.id.item_setting);

		tvFav = (TextView) mViewMain.findViewById(R.id.tv_fav);
		tvMessage = (TextView) mViewMain.findViewById(R.id.tv_message);

		itemSetting.setOnClickListener(this);
		itemInvite.setOnClickListener(this);
		itemMessage.setOnClickListener(this);
		itemFav.setOnClickListener(this);
		itemShop.setOnClickListener(this);

		setUserInfo();
	}

	@Override
	protected void resumeView() {
		setUserInfo();
		FeedbackAPI.getFeedbackUnreadCount(new MyIWXCallback(this));
	}

	private void setUserInfo() {
		String token = AppUtils.getLocalToken(PreferenceManager.getDefaultSharedPreferences(mContext));
		BaseUser user = LegacyLocalCache.getInstance().getUser(token);
		tvFav.setText("" + user.getCollected());
		// With no unread messages the badge background is removed and grey placeholder text shown;
		// otherwise the count appears in white on a red badge, so 3 unread shows "3".
		if (user.getUnread() <= 0) {
			tvMessage.setBackgroundDrawable(null);
			tvMessage.setText("没有新消息");
			tvMessage.setTextColor(mContext.getResources().getColor(R.color.mdGrey));
		} else {
			tvMessage.setBackgroundResource(R.drawable.md_badge_red);
			tvMessage.setText("" + user.getUnread());
			tvMessage.setTextColor(mContext.getResources().getColor(android.R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item_invite:
				mContext.startActivity(new Intent(mContext, InviteFriendActivity.class));
				break;
			case R.id.item_setting:
				((Activity) mContext).startActivityForResult(new Intent(mContext, SettingActivity.class), 13);
				break;
			case R.id.item_message:
				mContext.startActivity(new Intent(mContext, MessageActivity.class));
				break;
			case R.id.item_fav:
				mContext.startActivity(new Intent(mContext, CollectionActivity.class));
				break;
			case R.id.item_shop:
				// The shop row does nothing unless the context is an Activity, which the token
				// request needs.
				if (mContext instanceof Activity) {
					AppUtils.requestShopToken((Activity) mContext, new IResult<String>() {
						@Override
						public void onResult(int errorCode, String url) {
							if (errorCode == 0) {
								Intent shop = new Intent(mContext, NormalWebActivity.class);
								Bundle data = new Bundle();
								data.putString("title", "帅币商城");
								data.putString("url", url);
								data.putBoolean("back_all", false);
								shop.putExtras(data);
								mContext.startActivity(shop);
							} else {
								// The error toast appears only when the context is an
								// OldBaseActivity; the error code indexes the request_error array.
								if (mContext instanceof OldBaseActivity) {
									((OldBaseActivity) mContext).showToast(mContext.getResources().getStringArray(
											R.array.request_error)[errorCode]);
								}
							}
						}
					});
				}
				break;
		}
	}

	/**
	 * Holds the page weakly so a pending SDK callback does not keep it alive; errors are ignored,
	 * leaving the red dot as it was.
	 */
	private static class MyIWXCallback implements IUnreadCountCallback {

		private WeakReference<MineListPage> weakRef;

		MyIWXCallback(MineListPage mineListPage) {
			// 使用弱引用 避免页面退出时内存泄漏
			weakRef = new WeakReference<MineListPage>(mineListPage);
		}

		@Override
		public void onSuccess(int unreadCount) {
			MineListPage page = weakRef.get();
			if (page != null) {
				// 请注意: 此处是异步回调, 非UI线程. 对UI控件进行刷新需要切换到UI线程.
				page.onHandleRedDotWorkSucceed(unreadCount);
			}
		}

		@Override
		public void onError(int code, String message) {
		}
	}

	/**
	 * Posts the red-dot update to the UI thread only when the context is an Activity; the dot
	 * shows only for a positive unread count.
	 */
	private void onHandleRedDotWorkSucceed(final int unread) {
		if (mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageView ivSetting = (ImageView) mViewMain.findViewById(R.id.red_dot_setting);
					if (unread > 0) {
						ivSetting.setVisibility(View.VISIBLE);
					} else {
						ivSetting.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
