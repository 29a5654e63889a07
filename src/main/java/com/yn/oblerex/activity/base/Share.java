/*
 * Shows a bottom popup of share actions over an activity that is held only weakly, and dims that
 * activity's window while the popup is open. showShare builds a new PopupWindow on each call,
 * lowers the window alpha to 0.7, and restores it to 1 when the popup is dismissed. Each of the
 * five buttons forwards to the matching OnShareListener callback.
 */
package com.yn.oblerex.activity.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yn.oblerex.R;

import java.lang.ref.WeakReference;

public class Share {

	private OnShareListener listener;

	/**
	 * Weak, so a lingering Share doesn't keep a finished activity alive; showShare does nothing
	 * once it has been cleared.
	 */
	private WeakReference<Activity> weakRef;

	public Share(Activity context, OnShareListener listener) {
		this.weakRef = new WeakReference<>(context);
		this.listener = listener;
	}


	/**
	 * Replaced on every showShare call, so isShowing reports only the newest window.
	 */
	private PopupWindow shareWindow;

	public boolean isShowing() {
		return shareWindow != null && shareWindow.isShowing();
	}

	public interface OnShareListener {
		void onShareWechat();

		void onShareWechatMoment();

		void onShareWeibo();

		void onShareQQ();

		void onShareLink();
	}

	public void showShare(View view) {
		if (weakRef.get() != null) {
			View contentView = weakRef.get().getLayoutInflater().inflate(R.layout.layout_popup_share, null);
			if (contentView != null) {
				shareWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ColorDrawable dw = new ColorDrawable(0xb0000000);
				// A background drawable lets the focusable popup close on an outside touch or back
				// press on older platform versions.
				shareWindow.setBackgroundDrawable(dw);
				// The same params object is captured by the dismiss listener, which sets alpha
				// back to 1 and reapplies it only if the activity still exists.
				final WindowManager.LayoutParams params = weakRef.get().getWindow().getAttributes();
				params.alpha = 0.7f;
				weakRef.get().getWindow().setAttributes(params);
				shareWindow.setFocusable(true);
				shareWindow.setAnimationStyle(R.style.AnimBottom);

				shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

						params.alpha = 1f;
						if (weakRef.get() != null) {
							weakRef.get().getWindow().setAttributes(params);
						}
					}
				});

				if (shareWindow.isShowing()) {
					shareWindow.dismiss();
				} else {
					shareWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				}

				TextView tvClose = (TextView) contentView.findViewById(R.id.tv_close);
				TextView btnShareWechat = (TextView) contentView.findViewById(R.id.btn_share_wechat);
				TextView btnShareWechatMoment = (TextView) contentView.findViewById(R.id.btn_share_wechatmoment);
				TextView btnShareWeibo = (TextView) contentView.findViewById(R.id.btn_share_weibo);
				TextView btnShareQQ = (TextView) contentView.findViewById(R.id.btn_share_qq);
				TextView btnShareLink = (TextView) contentView.findViewById(R.id.btn_share_link);


				// Close checks isShowing first, so a second tap after dismissal does nothing.
				tvClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareWindow.isShowing()) {
							shareWindow.dismiss();
						}
					}
				});
				// Each share button calls its listener first and then dismisses, which triggers
				// the dismiss listener and undims the window.
				btnShareWechat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (listener != null) {
							listener.onShareWechat();
						}
						shareWindow.dismiss();
					}
				});

				btnShareWechatMoment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShareWechatMoment();
						}
						shareWindow.dismiss();
					}
				});

				btnShareWeibo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShareWeibo();
						}
						shareWindow.dismiss();
					}
				});

				btnShareQQ.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShareQQ();
						}
						shareWindow.dismiss();
					}
				});
				// The link button only forwards to the listener; the popup stays open until closed
				// some other way.
				btnShareLink.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (listener != null) {
							listener.onShareLink();
						}
					}
				});


			}


		}
	}
}
