/*
 * Shows one stylist's avatar, name and level badge from the Stylist passed in the extras, and lets
 * the user follow or unfollow through a FollowButton. A click picks the action from the button's
 * current checked state. Following goes through OldCreditEvent.follow and unfollowing posts to the
 * focus/delete endpoint. Each sets the checked state and RESULT_FOLLOW_CHANGED only once the
 * server confirms.
 */
package com.yn.oblerex.activity.stylist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.ImageUrls;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Stylist;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.net.OldCreditEvent;
import com.yn.oblerex.net.inter.OnFollowEvent;
import com.yn.oblerex.view.FollowButton;

/**
 * A stylist's page: avatar, name, level badge and a follow toggle. Only FollowActivity opens it
 * (extra "stylist"), so the stylist starts as followed. Result 6 tells the caller that the follow
 * changed.
 */
public class StylistActivity extends OldBaseActivity {
    public static final int RESULT_FOLLOW_CHANGED = 6;

    private Stylist stylist;
    private FollowButton fbFollow;

    @Override
    public int bindLayout() {
        return R.layout.activity_stylist;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        // Requires a Stylist under "stylist"; its name becomes the title before the views are
        // built.
        stylist = (Stylist) parms.getSerializable("stylist");
        setActionbarTitle(stylist.name);
    }

    @Override
    public void initView() {
        setBackArrowVisible();
        ImageView ivAvatar = (ImageView) findViewById(R.id.civ_avatar);
        // Without an avatar path Picasso is not called, and the image view keeps what its layout
        // gives it.
        if (stylist.avatar != null && !stylist.avatar.isEmpty()) {
            Picasso.with(getContext()).load(ImageUrls.resolve(stylist.avatar))
                    .placeholder(R.mipmap.md_avatar_default).fit().centerCrop().into(ivAvatar);
        }
        ((TextView) findViewById(R.id.tv_name)).setText(stylist.name);
        // The badge index equals the level, so level 3 shows md_stylist_v3. Levels outside 1 to 6,
        // such as 0 or 9, fall back to v0.
        int[] badges = {R.mipmap.md_stylist_v0, R.mipmap.md_stylist_v1, R.mipmap.md_stylist_v2,
                R.mipmap.md_stylist_v3, R.mipmap.md_stylist_v4, R.mipmap.md_stylist_v5, R.mipmap.md_stylist_v6};
        ((ImageView) findViewById(R.id.iv_vip)).setImageResource(
                stylist.level >= 1 && stylist.level <= 6 ? badges[stylist.level] : badges[0]);

        fbFollow = (FollowButton) findViewById(R.id.fb_follow);
        fbFollow.setChecked(true);
        fbFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is read before any request, and the handlers below set it only
                // after the server answers.
                if (fbFollow.isChecked()) {
                    unfollow();
                } else {
                    follow();
                }
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    private void follow() {
        OldCreditEvent.follow(this, String.valueOf(stylist.id), new OnFollowEvent() {
            @Override
            public void onFollowSucceed(float payee) {
                // The same result code is set whether the stylist was followed or unfollowed, so
                // the caller only learns that something changed.
                fbFollow.setChecked(true);
                setResult(RESULT_FOLLOW_CHANGED);
                // A positive payee adds a second toast line built from the score strings, with the
                // amount truncated to an int.
                if (payee > 0) {
                    showToast("关注成功", getString(R.string.toast_score_prefix) + (int) payee
                            + getString(R.string.toast_score_suffix));
                } else {
                    showToast("关注成功");
                }
            }

            @Override
            public void onAlreadyFollowed() {
                fbFollow.setChecked(true);
            }
        });
    }

    private void unfollow() {
        new MyHttpReq(this) {
            @Override
            public void handleResultOnUiThread(String result, int errorCode) {
                // errorCode indexes the request_error messages.
                if (errorCode != 0) {
                    showToast(getResources().getStringArray(R.array.request_error)[errorCode]);
                    return;
                }
                try {
                    CommonData<Object> response = new Gson().fromJson(result,
                            new TypeToken<CommonData<Object>>() {}.getType());
                    // Only code 200 unchecks the button; any other code leaves it checked and
                    // shows no message.
                    if (response.getRespCode() == 200) {
                        fbFollow.setChecked(false);
                        setResult(RESULT_FOLLOW_CHANGED);
                        showToast("已取消关注");
                    }
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.app_bug));
                }
            }
        }.request(AppConfig.apiBaseUrl + "user/focus/delete", "targetId=" + stylist.id);
    }
}
