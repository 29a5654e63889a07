/*
 * The "mine" page for stylist accounts. It works like the consumer page and adds a collocations
 * row and counter, which open StylistColloActivity. initView finds the views, registers this page
 * as the click listener for all six rows and fills the counters from the local user record.
 * resumeView only refills those counters, with no feedback unread check. Settings is started for a
 * result with request code 13, through the context cast to Activity.
 */
package com.yn.oblerex.activity.mine.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.mine.CollectionActivity;
import com.yn.oblerex.activity.mine.FollowActivity;
import com.yn.oblerex.activity.mine.InviteFriendActivity;
import com.yn.oblerex.activity.mine.MessageActivity;
import com.yn.oblerex.activity.mine.StylistColloActivity;
import com.yn.oblerex.activity.setting.SettingActivity;
import com.yn.oblerex.core.Method;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.User;

public class StylistMinePage extends MinePage implements View.OnClickListener {
    private TextView tvCollo;
    private TextView tvFav;
    private TextView tvFollowed;
    private TextView tvMessage;

    public StylistMinePage(Context mContext, Fragment mFragment, View mViewMain){
        super(mContext, mFragment, mViewMain);
    }

    @Override
    protected void initView() {
        View itemCollocation = mViewMain.findViewById(R.id.item_collo);
        View itemCollection = mViewMain.findViewById(R.id.item_fav);
        View itemSetting = mViewMain.findViewById(R.id.item_setting);
        View itemFollowed = mViewMain.findViewById(R.id.item_followed);
        View itemInvite = mViewMain.findViewById(R.id.item_invite);
        View itemMessage = mViewMain.findViewById(R.id.item_message);

        tvCollo = (TextView) mViewMain.findViewById(R.id.tv_collo);
        tvFav = (TextView) mViewMain.findViewById(R.id.tv_fav);
        tvFollowed = (TextView) mViewMain.findViewById(R.id.tv_followed);
        tvMessage = (TextView) mViewMain.findViewById(R.id.tv_message);

        itemSetting.setOnClickListener(this);
        itemFollowed.setOnClickListener(this);
        itemInvite.setOnClickListener(this);
        itemMessage.setOnClickListener(this);
        itemCollection.setOnClickListener(this);
        itemCollocation.setOnClickListener(this);

        setUserInfo();
    }

    @Override
    protected void resumeView() {
        setUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.item_fav:
                mContext.startActivity(new Intent(mContext, CollectionActivity.class));
                break;
            case R.id.item_followed:
                mContext.startActivity(new Intent(mContext, FollowActivity.class));
                break;
            case R.id.item_message:
                mContext.startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.item_invite:
                mContext.startActivity(new Intent(mContext, InviteFriendActivity.class));
                break;
            case R.id.item_setting:
                ((Activity)mContext).startActivityForResult(new Intent(mContext, SettingActivity.class), 13);
                break;
            case R.id.item_collo:
                // Opens the paged grid of this user's uploaded collocations.
                mContext.startActivity(new Intent(mContext, StylistColloActivity.class));
                break;
        }
    }

    private void setUserInfo(){
        // Reads the user record for the uid stored in the default SharedPreferences and uses it
        // without a null check.
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        String myUid = Method.getUid(mSharedPreference);
        User user = DataHelper.getInstance(mContext).getUser(myUid);

        // Every counter shows a value from the local database record, not from a network call.
        tvCollo.setText("" + user.getCollocations());
        tvFav.setText("" + user.getCollected());
        tvFollowed.setText("" + user.getFocused());

        // An unread count of 0 or less shows grey placeholder text with no badge. A positive
        // count, for example 5, shows "5" in white on the red badge.
        if (user.getUnread() <= 0) {
            tvMessage.setBackgroundDrawable(null);
            tvMessage.setText("没有新消息");
            tvMessage.setTextColor(mContext.getResources().getColor(R.color.md_grey));
        } else {
            tvMessage.setBackgroundResource(R.drawable.md_badge_red);
            tvMessage.setText("" + user.getUnread());
            tvMessage.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }
    }
}
