/*
 * Lets the user choose a score-record type, a settlement state and a from/to date range, then
 * hands the choice back to the calling screen. initParams reads the starting values and the lists
 * of allowed types and states from the launching Intent. doBusiness shows those values and wires
 * the collapsible sections, radio groups and date pickers so that each change updates the shared
 * fields type, state, from and to. confirm packs those fields into a RESULT_OK Intent. Closing any
 * other way finishes without calling setResult, so the caller gets Android's default
 * RESULT_CANCELED.
 */
package com.yn.oblerex.activity.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.view.MyRadioGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreFilterActivity extends OldBaseActivity {

	private ViewGroup layoutType, layoutState, layoutFrom, layoutTo;
	private ExpandableRelativeLayout elType, elState, elFrom, elTo;
	private MyRadioGroup rgType, rgState;
	private DatePicker dpFrom, dpTo;
	private TextView tvType, tvState, tvFrom, tvTo;
	private Button btnConfirm;

	/**
	 * type is a position shared by types, typeParams and checkedIdList. state is -1, 0 or 1 for
	 * one settlement state, and 2 (the default) for all states.
	 */
	private int type, state;
	private Calendar from, to;
	/**
	 * types, typeParams and checkedIdList are parallel, with 13 entries each. Adding or reordering
	 * a record type means changing all three at the same position.
	 */
	private String[] types = { "全部", "搭配被购买", "上传搭配", "被点赞", "被关注", "分享", "成功邀请", "完善身材困扰", "登录", "设置头像", "设置昵称", "兑换", "提现" };
	private String[] typeParams = { "", "soldCollocation", "passCollocation", "getPraise", "beFocused", "share", "invite",
			"setUserInfo", "login", "setAvatar", "setName", "exchange", "withdraw" };
	private List<Integer> checkedIdList;
	/**
	 * These are the states and type parameters the caller offers. Only radio buttons whose value
	 * appears here are enabled in doBusiness.
	 */
	private ArrayList<Integer> myStates;
	private ArrayList<String> myTypes;

	@Override
	public int bindLayout() {
		return R.layout.activity_score_filter;
	}

	@Override
	public View bindView() {
		return null;
	}

	@Override
	public void initParams(Bundle bundle) {
		// Missing extras fall back to type 0 ("全部", empty parameter) and state 2 (all).
		type = getIntent().getIntExtra("type", 0);
		state = getIntent().getIntExtra("state", 2);
		from = (Calendar) getIntent().getSerializableExtra("from");
		to = (Calendar) getIntent().getSerializableExtra("to");
		myTypes = getIntent().getStringArrayListExtra("typeParams");
		myStates = getIntent().getIntegerArrayListExtra("stateParams");

		// A missing date becomes the current moment, so the pickers and labels always have a
		// Calendar to read.
		if (from == null)
			from = Calendar.getInstance();
		if (to == null)
			to = Calendar.getInstance();

		// 获取每个积分纪录类型RadioButton的id
		checkedIdList = new ArrayList<>();
		// The insertion order here defines the index-to-button mapping used by type, so it must
		// follow the order of types.
		checkedIdList.add(R.id.rb_all);
		checkedIdList.add(R.id.rb_sold_collocation);
		checkedIdList.add(R.id.rb_pass_collocation);
		checkedIdList.add(R.id.rb_get_praise);
		checkedIdList.add(R.id.rb_be_focused);
		checkedIdList.add(R.id.rb_share);
		checkedIdList.add(R.id.rb_invite);
		checkedIdList.add(R.id.rb_set_userinfo);
		checkedIdList.add(R.id.rb_login);
		checkedIdList.add(R.id.rb_set_avatar);
		checkedIdList.add(R.id.rb_set_name);
		checkedIdList.add(R.id.rb_exchange);
		checkedIdList.add(R.id.rb_withdraw);
	}

	@Override
	public void initView() {
		// 初始化组件
		layoutType = (ViewGroup) findViewById(R.id.layout_type);
		layoutState = (ViewGroup) findViewById(R.id.layout_state);
		layoutFrom = (ViewGroup) findViewById(R.id.layout_from);
		layoutTo = (ViewGroup) findViewById(R.id.layout_to);
		elType = (ExpandableRelativeLayout) findViewById(R.id.expand_layout_type);
		elState = (ExpandableRelativeLayout) findViewById(R.id.expand_layout_state);
		elFrom = (ExpandableRelativeLayout) findViewById(R.id.expand_layout_from);
		elTo = (ExpandableRelativeLayout) findViewById(R.id.expand_layout_to);
		rgState = (MyRadioGroup) findViewById(R.id.rg_state);
		rgType = (MyRadioGroup) findViewById(R.id.rg_type);
		dpFrom = (DatePicker) findViewById(R.id.dp_from);
		dpTo = (DatePicker) findViewById(R.id.dp_to);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvFrom = (TextView) findViewById(R.id.tv_from);
		tvTo = (TextView) findViewById(R.id.tv_to);
		btnConfirm = (Button) findViewById(R.id.btn_save);
	}

	@Override
	public void resume() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void doBusiness(Context mContext) {
		// 设置标题栏
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.mipmap.md_nav_close);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing through the toolbar skips confirm, so no result Intent is set.
				goBack();
			}
		});

		// 设置记录类型，日期
		tvType.setText(types[type]);
		// The button is checked before the listener below is registered, so this initial selection
		// does not run that listener's code.
		rgType.check(checkedIdList.get(type));
		// Each state button is enabled only when the caller's myStates contains that state's
		// value.
		if (myStates.contains(1)) //成功结算
			findViewById(R.id.rb_already_deal).setEnabled(true);
		if (myStates.contains(0)) //未结算
			findViewById(R.id.rb_no_deal).setEnabled(true);
		if (myStates.contains(-1)) //已过期
			findViewById(R.id.rb_out_date).setEnabled(true);

		// Any state other than -1, 0 or 1 falls to the default branch and shows "全部".
		switch (state) {
		case -1:
			tvState.setText("失效");
			rgState.check(R.id.rb_out_date);
			break;
		case 0:
			tvState.setText("待结算");
			rgState.check(R.id.rb_no_deal);
			break;
		case 1:
			tvState.setText("已结算");
			rgState.check(R.id.rb_already_deal);
			break;
		default:
			tvState.setText("全部");
			rgState.check(R.id.rb_state_all);
			break;
		}

		// 点击小标题后展开对应的View
		layoutType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				elType.toggle();
			}
		});
		layoutState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The background is chosen from the state before toggle(). A currently expanded
				// section gets line_item_02 as it collapses; otherwise it gets line_item_01.
				if (elState.isExpanded())
					layoutState.setBackgroundResource(R.drawable.line_item_02);
				else
					layoutState.setBackgroundResource(R.drawable.line_item_01);
				elState.toggle();
			}
		});
		layoutFrom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				elFrom.toggle();
			}
		});
		layoutTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (elTo.isExpanded())
					layoutTo.setBackgroundResource(R.drawable.line_item_02);
				else
					layoutTo.setBackgroundResource(R.drawable.line_item_01);
				elTo.toggle();
			}
		});

		rgType.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				elType.collapse();
				// Reverse lookup from a checked button id to its index. For example, R.id.rb_share
				// is at position 5 in the list, giving type 5, which shows "分享" and means
				// parameter "share".
				type = checkedIdList.lastIndexOf(checkedId);
				tvType.setText(types[type]);
			}
		});
		rgState.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				elState.collapse();
				// An id that matches none of the cases leaves state and its label unchanged.
				switch (checkedId) {
				case R.id.rb_already_deal:
					tvState.setText("已结算");
					state = 1;
					break;
				case R.id.rb_no_deal:
					tvState.setText("待结算");
					state = 0;
					break;
				case R.id.rb_out_date:
					tvState.setText("失效");
					state = -1;
					break;
				case R.id.rb_state_all:
					tvState.setText("全部");
					state = 2;
					break;
				default:
					break;
				}
			}
		});

		// Calendar.MONTH is zero-based, so 1 is added for display: month index 0 appears as 1.
		tvFrom.setText(String.format("%d-%d-%d", from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH)));
		dpFrom.init(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
				// directly. This changes the Calendar object held in from, which confirm later
				// returns.
				ScoreFilterActivity.this.from.set(year, monthOfYear, dayOfMonth);
				tvFrom.setText(String.format("%d-%d-%d", ScoreFilterActivity.this.from.get(Calendar.YEAR), ScoreFilterActivity.this.from
						.get(Calendar.MONTH) + 1, ScoreFilterActivity.this.from.get(Calendar.DAY_OF_MONTH)));
			}
		});
		tvTo.setText(String.format("%d-%d-%d", to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1, to.get(Calendar.DAY_OF_MONTH)));
		dpTo.init(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				ScoreFilterActivity.this.to.set(year, monthOfYear, dayOfMonth);
				tvTo.setText(String.format("%d-%d-%d", ScoreFilterActivity.this.to.get(Calendar.YEAR),
						ScoreFilterActivity.this.to.get(Calendar.MONTH) + 1, ScoreFilterActivity.this.to.get(Calendar.DAY_OF_MONTH)));
			}
		});

		btnConfirm.setVisibility(View.VISIBLE);
		btnConfirm.setText("确定");
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		// When typeParams is absent, no type button is enabled here. Otherwise each button whose
		// typeParams entry the caller listed is enabled.
		if (myTypes != null)
			for (int i = 0; i < typeParams.length; i++)
				if (myTypes.contains(typeParams[i])) {
					View rbType = findViewById(checkedIdList.get(i));
					rbType.setEnabled(true);
				}
	}

	/**
	 * The result carries the current index, state and both Calendars under the same keys
	 * initParams reads. This lets the caller pass them back in next time.
	 */
	private void confirm() {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("state", state);
		intent.putExtra("from", from);
		intent.putExtra("to", to);
		setResult(RESULT_OK, intent);
		goBack();
	}

	private void goBack() {
		// Every exit path finishes through here, so the close animation is the same for confirm,
		// the toolbar and the back key.
		finish();
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
}
