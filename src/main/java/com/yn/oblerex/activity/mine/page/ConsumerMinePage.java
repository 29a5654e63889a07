/*
 * The "mine" page for consumer accounts. It binds the menu rows to their activities and fills the
 * favourite, followed and message counters from the locally stored user record. initView finds the
 * views, registers this page as the click listener for every row and fills the counters.
 * resumeView refills the counters and asks the feedback SDK for its unread count to show or hide a
 * red dot on the settings row. Settings is started for a result with request code 13, through the
 * context cast to Activity.
 */
package com.yn.oblerex.activity.mine.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.mine.CollectionActivity;
import com.yn.oblerex.activity.mine.FollowActivity;
import com.yn.oblerex.activity.mine.InviteFriendActivity;
import com.yn.oblerex.activity.mine.MessageActivity;
import com.yn.oblerex.activity.setting.SettingActivity;
import com.yn.oblerex.core.Method;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.User;

public class ConsumerMinePage extends MinePage implements View.OnClickListener {
    private TextView tvFav;
    private TextView tvFollowed;
    private TextView tvMessage;

    public ConsumerMinePage(Context mContext, Fragment mFragment, View mViewMain){
        super(mContext, mFragment, mViewMain);
    }

    @Override
    protected void initView(){
        View itemCollection = mViewMain.findViewById(R.id.item_fav);
        View itemSetting = mViewMain.findViewById(R.id.item_setting);
        View itemFollowed = mViewMain.findViewById(R.id.item_followed);
        View itemInvite = mViewMain.findViewById(R.id.item_invite);
        View itemMessage = mViewMain.findViewById(R.id.item_message);

        tvFav = (TextView) mViewMain.findViewById(R.id.tv_fav);
        tvFollowed = (TextView) mViewMain.findViewById(R.id.tv_followed);
        tvMessage = (TextView) mViewMain.findViewById(R.id.tv_message);

        itemSetting.setOnClickListener(this);
        itemFollowed.setOnClickListener(this);
        itemInvite.setOnClickListener(this);
        itemMessage.setOnClickListener(this);
        itemCollection.setOnClickListener(this);

        setUserInfo();
    }

    @Override
    protected void resumeView(){
        setUserInfo();
        // The callback posts its view changes through runOnUiThread. If mContext is not an
        // Activity, the red dot is left unchanged.
        FeedbackAPI.getFeedbackUnreadCount(mContext, null, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                if (mContext instanceof Activity) {
                    Activity host = (Activity) mContext;
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first callback value is cast to Integer and treated as the
                            // unread feedback count. The dot shows only when that count is above
                            // 0.
                            final int unread = (Integer) objects[0];
                            ImageView redDotFeedback = (ImageView) mViewMain.findViewById(R.id.red_dot_setting);
                            if (unread > 0) {
                                redDotFeedback.setVisibility(View.VISIBLE);
                            } else {
                                redDotFeedback.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            // Errors are ignored, so the dot keeps whatever visibility it had before.
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i) {

            }
        });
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
        }
    }

    private void setUserInfo(){
        // Looks up the current uid in the default SharedPreferences and then reads that user's
        // record through DataHelper. The code uses the returned record directly, without a null
        // check.
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        String myUid = Method.getUid(mSharedPreference);
        User user = DataHelper.getInstance(mContext).getUser(myUid);
        tvFav.setText("" + user.getCollected());
        tvFollowed.setText("" + user.getFocused());

        // A zero or negative unread count shows the grey "no new messages" text with no badge. A
        // positive count, for example 3, shows "3" in white on the red badge.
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
