/*
 * A follow toggle built from an inflated layout whose icon, text, text colour and background
 * switch between a followed look and an unfollowed look. The Checkable state lives in isChecked
 * and is applied through setChecked, which toggle and initView both call, so every instance starts
 * unfollowed.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yn.oblerex.R;

public class FollowButton extends FrameLayout implements Checkable {
	private TextView tvFollow;
	private ImageView ivPlus;
	private LinearLayout llFollow;
	private boolean isChecked;

	public FollowButton(Context context) {
		super(context);
		initView();
	}

	public FollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		// Inflating with this as root attaches button_follow directly to the FrameLayout, and the
		// child views must be found before setChecked runs.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.button_follow, this);
		tvFollow = (TextView) v.findViewById(R.id.tv_follow);
		ivPlus = (ImageView) v.findViewById(R.id.iv_plus);
		llFollow = (LinearLayout) v.findViewById(R.id.ll_follow);
		
		setChecked(false);
	}

	@Override
	public void setChecked(boolean checked) {
		// When followed, the plus icon is hidden and the text is dark on the "on" background;
		// unfollowed restores the icon and white text.
		if (checked) {
			ivPlus.setVisibility(View.GONE);
			tvFollow.setText("已关注");
			tvFollow.setTextColor(getResources().getColor(R.color.md_dark));		
			llFollow.setBackgroundResource(R.drawable.bg_follow_on);
		} else {
			ivPlus.setVisibility(View.VISIBLE);
			tvFollow.setText("关注");
			tvFollow.setTextColor(getResources().getColor(android.R.color.white));
			llFollow.setBackgroundResource(R.drawable.bg_follow);
		}
		
		// The flag is stored after the views change, and setChecked redraws even when the state is
		// unchanged.
		isChecked = checked;
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());		
	}	
}
