/*
 * Builds the "mine" tab: a header with avatar, nickname, body summary, score and VIP level read
 * from the local database, above a list page inflated from a ViewStub. initView looks up the views
 * first. doBusiness then inflates the list, sizes the header once layout has measured the
 * scroller, and fades the header as the user scrolls. onResume rebuilds the header through
 * initialUserInfo on every return and resumes the list page. onLoginStateChanged creates a new
 * list page, inflating the stub only when no inflated list view exists yet.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.activity.mine.page.MineListPage;
import com.yn.oblerex.activity.mine.page.MinePage;
import com.yn.oblerex.activity.score.ScoreDetailsActivity;
import com.yn.oblerex.activity.userInfo.UserInfoActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.UserInfo;

/**
 * “我的”页面:顶部为用户信息框,随滚动渐隐,下方为列表页
 * */
public class MineFragment extends OldBaseFragment{

    private NestedScrollView scroller;
    private RelativeLayout topBar;
    private FrameLayout content;
    private ImageView ivAvatar;
    private TextView tvNickName;
    private TextView tvCharacter;
    private ImageView ivVip;
    private TextView tvScore;
    private MinePage minePage;
    private LinearLayout llUserInfo;
    private FrameLayout flScore;
    private FrameLayout flVip;

    /**
     * Holds the view inflated from the stub. A ViewStub can be inflated only once, so later code
     * reuses this view instead of inflating again.
     */
    private View vMineList;

    /**
     * 根据本地的UserInfo拼出身高、体重、年龄、肤色信息
     * */
    private void initialUserCharacterInfo() {
        // Looked up by the stored token, while initialUserInfo looks up the user by currentUid.
        UserInfo userInfo = localDbProvider.getUserInfo(AppUtils.getLocalToken(pref));
        // Any exception while building the text is reported instead of crashing, and tvCharacter
        // keeps its previous text.
        try {
            StringBuilder builder = new StringBuilder();

            if (userInfo != null) {
                // The fraction is cut off, not rounded: "175.8" splits on the dot and shows as
                // 身高175cm.
                if (userInfo.getHeight().contains(".")) {
                    builder.append("身高" + userInfo.getHeight().split("\\.")[0] + "cm");
                } else {
                    builder.append("身高" + userInfo.getHeight() + "cm");
                }

                builder.append("   ");

                if (userInfo.getWeight().contains(".")) {
                    builder.append("体重" + userInfo.getWeight().split("\\.")[0] + "kg");
                } else {
                    builder.append("体重" + userInfo.getWeight() + "kg");
                }

                builder.append("   ");
                builder.append(userInfo.getAge() + "岁");
                builder.append("   ");
                // Complexion "1", "2" and "3" map to skinTones indexes 0 to 2; any other value
                // falls back to index 1, the same as "2".
                if (userInfo.getComplexion().equals("1")) {
                    builder.append("肤色" + AppConfig.skinTones[0]);
                } else if (userInfo.getComplexion().equals("2")) {
                    builder.append("肤色" + AppConfig.skinTones[1]);
                } else if (userInfo.getComplexion().equals("3")) {
                    builder.append("肤色" + AppConfig.skinTones[2]);
                } else {
                    builder.append("肤色" + AppConfig.skinTones[1]);
                }
                tvCharacter.setText(builder.toString());
            }
        } catch (Exception e) {
            AppUtils.reportException(getContext(), e);
        }
    }

    /**
     * 从本地数据库获取user信息（若有的话），并设置对应的Listener以及UI
     *
     */
    private void initialUserInfo() {
        // Without a local user for currentUid, the header is left as it was and none of the click
        // listeners below are set.
        final BaseUser user = localDbProvider.getUser(currentUid);
        if (user != null) {
            if (TextUtils.isEmpty(user.getUname())) {
                tvNickName.setText("设置昵称");
            } else {
                tvNickName.setText(user.getUname());
            }

            // 等toolbar测量完成后再按其尺寸生成模糊头像背景
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The user and user info are read again by token when layout fires. The avatar
                    // is set only when user info exists; otherwise the avatar and toolbar
                    // background stay unchanged.
                    BaseUser user = localDbProvider.getUser(AppUtils.getLocalToken(pref));
                    UserInfo userInfo = localDbProvider.getUserInfo(AppUtils.getLocalToken(pref));
                    if (userInfo != null) {
                        if (!TextUtils.isEmpty(user.getAvatar())) {
                            // The measured toolbar height and width are passed so the blurred
                            // background matches the toolbar's size.
                            new AsynAvatorBlurTask(getActivity(), user.getAvatar(), ivAvatar, toolbar, toolbar.getMeasuredHeight(), toolbar.getMeasuredWidth()).execute();
                        } else {
                            ivAvatar.setImageResource(R.mipmap.md_avatar_default);
                            toolbar.setBackgroundColor(getResources().getColor(R.color.mdBlackTrans));
                        }
                    }

                    // The listener removes itself after its first call. Since onResume calls
                    // initialUserInfo each time, each resume adds one new one-shot listener. The
                    // removal method name changed at JELLY_BEAN, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });

            tvNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    // The "reason" extra marks entry from the nickname; the avatar and the edit
                    // menu open the same screen without it.
                    intent.putExtra("reason", "nick");
                    getContext().startActivity(intent);
                }
            });

            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            });


            tvScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ScoreDetailsActivity.class);
                    intent.putExtra("isStylist",false);
                    startActivity(intent);
                }
            });

            initialUserCharacterInfo();

            // Credit is parsed as a float and truncated. For example, "123456.7" becomes 123456,
            // which is at least 100000, so integer division gives 12 and the text reads 12w帅币;
            // values below 100000 are shown whole.
            int score = (int) Float.valueOf(user.getCredit()).floatValue();
            if (score >= 100000){
                int newScore = score / 10000;
                tvScore.setText(newScore + "w帅币");
            }else{
                tvScore.setText(score + "帅币");
            }

            // Levels 1 to 4 pick their own badge; any other level, including 0, shows the v0
            // badge.
            switch (Integer.valueOf(user.getLevel()).intValue()) {
                case 1:{
                    ivVip.setImageResource(R.mipmap.md_user_v1);
                }break;
                case 2:{
                    ivVip.setImageResource(R.mipmap.md_user_v2);
                }break;
                case 3:{
                    ivVip.setImageResource(R.mipmap.md_user_v3);
                }break;
                case 4:{
                    ivVip.setImageResource(R.mipmap.md_user_v4);
                }break;
                default:{
                    ivVip.setImageResource(R.mipmap.md_user_v0);
                }
            }
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public String bindTitle() {
        return "";
    }

    @Override
    public View bindView() {
        return null;
    }

    /**
     * 加载列表页，布局完成后按宽度调整顶部信息框的尺寸，滚动时让信息框渐隐
     */
    @Override
    public void doBusiness(Context mContext) {
         // Inflated here on first load; onLoginStateChanged checks vMineList so the stub is not
         // inflated twice.
         vMineList = ((ViewStub) mContextView.findViewById(R.id.vs_mine_list)).inflate();
            minePage = new MineListPage(getContext(), this, vMineList);


        // Layout passes are ignored until the scroller has a height, and the listener is removed
        // only after one pass has done the sizing. For a 1080-wide header, its height becomes 810
        // and the avatar 216 by 216. content fills the scroller height minus the system_bar_height
        // dimension.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scroller.getHeight() > 0) {
                    int width = topBar.getWidth();
                    ViewGroup.LayoutParams params = topBar.getLayoutParams();
                    params.width = width;
                    params.height = (int) (width * 3f / 4);
                    topBar.setLayoutParams(params);

                    params = ivAvatar.getLayoutParams();
                    params.width = (int) (width * 0.2f);
                    params.height = (int) (width * 0.2f);
                    ivAvatar.setLayoutParams(params);

                    params = content.getLayoutParams();
                    params.height = scroller.getHeight() - (int) getResources().getDimension(R.dimen.system_bar_height);
                    content.setLayoutParams(params);

                    content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Fading starts at the top and reaches full transparency at 60% of the header height. With
        // an 810 header, alpha is 1 at scrollY 486, and at scrollY 243 the elements sit at opacity
        // 0.5. Above the header height no update is made, so the last value stays.
        scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int topBarHeight = topBar.getHeight();
                if (scrollY <= topBarHeight) {
                    float alpha = scrollY / (topBarHeight * 0.6f);
                    if (alpha > 1) {
                        alpha = 1;
                    }

                    llUserInfo.setAlpha(1 - alpha);
                    flScore.setAlpha(1-alpha);
                    flVip.setAlpha(1-alpha);

                    // The score stops taking taps once it is nearly invisible, which is beyond 54%
                    // of the header height (opacity below 0.1).
                    if(flScore.getAlpha() < 0.1f){
                        tvScore.setClickable(false);
                    } else {
                        tvScore.setClickable(true);
                    }
                }
            }
        });
    }

    @Override
    public void initParams(Bundle parms) {

    }

    @Override
    public void initView() {
        scroller = (NestedScrollView) mContextView.findViewById(R.id.scroller);
        topBar = (RelativeLayout) mContextView.findViewById(R.id.top_bar);
        content = (FrameLayout) mContextView.findViewById(R.id.content);

        ivAvatar = (ImageView) mContextView.findViewById(R.id.civ_avatar);
        tvNickName = (TextView) mContextView.findViewById(R.id.tv_nickname);
        tvCharacter = (TextView) mContextView.findViewById(R.id.tv_character);
        ivVip = (ImageView) mContextView.findViewById(R.id.iv_vip);
        tvScore = (TextView) mContextView.findViewById(R.id.tv_score);

        llUserInfo = (LinearLayout) mContextView.findViewById(R.id.ll_user_info);
        flScore = (FrameLayout) mContextView.findViewById(R.id.fl_score);
        flVip = (FrameLayout) mContextView.findViewById(R.id.fl_vip);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's onCreateOptionsMenu is called and the edit item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mine, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item opens the profile screen, and the item is still passed to super.
        if(item.getItemId() == R.id.action_edit){
            getContext().startActivity(new Intent(getContext(), UserInfoActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoginStateChanged() {
        super.onLoginStateChanged();

        // A previously inflated list is made visible again rather than inflated a second time;
        // either way a fresh MineListPage is bound to it.
        if (vMineList != null) {
            vMineList.setVisibility(View.VISIBLE);
        } else {
            vMineList = ((ViewStub) mContextView.findViewById(R.id.vs_mine_list)).inflate();
        }
        minePage = new MineListPage(getContext(), this, vMineList);
    }

    /**
     * 每次回到页面时刷新用户信息和列表页
     */
    @Override
    public void onResume() {
        super.onResume();
        // The header is rebuilt from the local database on every resume, so it reflects whatever
        // was stored while another screen was open.
        initialUserInfo();
            if (minePage != null)
                minePage.resume();
    }
}
