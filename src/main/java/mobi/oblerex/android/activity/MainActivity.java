/*
 * Hosts five bottom tabs (recommend, single, vote, articles, mine), each backed by a fragment
 * placed in R.id.container. A change in the rg_tab radio group calls showFragment. That method
 * hides every fragment created so far and greys all tab labels. It then highlights the chosen tab,
 * sets the toolbar and top-right button for it, and adds or shows its fragment in one committed
 * transaction. nowCheckedId records the current tab: it is saved with the instance state, and
 * after recreation onRestoreInstanceState rebinds the fragment fields to the fragments the
 * FragmentManager kept before showing that tab again. The back key goes through exit(), which
 * needs two presses within two seconds to close the app.
 */
package mobi.oblerex.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.fragment.ArticlesFragment;
import mobi.oblerex.android.fragment.MineFragment;
import mobi.oblerex.android.fragment.RecommendFragment;
import mobi.oblerex.android.fragment.SingleFragment;
import mobi.oblerex.android.fragment.VoteFragment;

public class MainActivity extends BaseActivity {

    private RadioGroup radioGroup;
    private RadioButton rb_recommend;
    private RadioButton rb_single;
    private RadioButton rb_vote;
    private RadioButton rb_articles;
    private RadioButton rb_mine;
    CheckBox btn_topRight;

    /**
     * Tab fragments are created lazily on first selection and reused afterwards; a null field
     * means that tab has not been opened yet, or has not been rebound after recreation.
     */
    private RecommendFragment recommendFragment;
    private SingleFragment singleFragment;
    private VoteFragment voteFragment;
    private ArticlesFragment articlesFragment;
    private MineFragment mineFragment;

    private FragmentManager fragmentManager;

    /**
     * Id of the selected tab's radio button; it starts on the recommend tab and is persisted under
     * the key "nowCheckedId".
     */
    int nowCheckedId = R.id.rb_recommend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only a fresh start shows the default tab here; on recreation onRestoreInstanceState
        // shows the saved tab instead. fragmentManager is assigned only in initView, so initView
        // must have run before this line.
        if(savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            showFragment(fragmentTransaction, nowCheckedId);
            setActionTitle("推荐");
        }
        oblerexApplication.removeToBottom();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_main;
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
        fragmentManager = getSupportFragmentManager();

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        rb_recommend = (RadioButton) findViewById(R.id.rb_recommend);
        rb_single = (RadioButton) findViewById(R.id.rb_single);
        rb_vote = (RadioButton) findViewById(R.id.rb_vote);
        rb_articles = (RadioButton) findViewById(R.id.rb_articles);
        rb_mine = (RadioButton) findViewById(R.id.rb_mine);
        btn_topRight = (CheckBox) findViewById(R.id.btn_topRight);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each check change gets a fresh transaction, because showFragment commits the one
                // it is given.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                showFragment(fragmentTransaction, checkedId);
            }
        });
        btn_topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-right button is made visible only on the recommend tab, and its click
                // opens the form only there and only once that fragment exists.
                if(nowCheckedId == R.id.rb_recommend) {
                    if(recommendFragment != null) {
                        recommendFragment.showForm();
                    }
                }
            }
        });
    }

    /**
     * hideAllFragment runs first, hiding everything and resetting every label to grey, so each
     * case below only has to show one fragment and colour one label blue. An id matching no case
     * leaves all fragments hidden, yet it is still stored in nowCheckedId and the transaction
     * still commits.
     */
    private void showFragment(FragmentTransaction fragmentTransaction, int checkedId) {
        //隐藏所有的fragment、清除所有的被选中样式
        hideAllFragment(fragmentTransaction);

        nowCheckedId = checkedId;

        switch (checkedId) {
            case R.id.rb_recommend:
                setActionTitle("推荐");
                showToolbar();
                btn_topRight.setVisibility(View.VISIBLE);
                rb_recommend.setTextColor(getResources().getColor(R.color.mdBlue));
                rb_recommend.setChecked(true);

                // The first visit adds the new fragment to the container; later visits only show
                // the existing one, so its view and state survive tab switches. Each case follows
                // the same pattern.
                if(recommendFragment == null) {
                    recommendFragment = new RecommendFragment();
                    fragmentTransaction.add(R.id.container, recommendFragment);
                } else {
                    fragmentTransaction.show(recommendFragment);
                }

                break;
            case R.id.rb_single:
                setActionTitle("单品");
                showToolbar();
                btn_topRight.setVisibility(View.GONE);
                rb_single.setTextColor(getResources().getColor(R.color.mdBlue));
                rb_single.setChecked(true);

                if(singleFragment == null) {
                    singleFragment = new SingleFragment();
                    fragmentTransaction.add(R.id.container, singleFragment);
                } else {
                    fragmentTransaction.show(singleFragment);
                }

                break;
            // The vote tab is the only one that hides the toolbar, clears the title and turns off
            // clipToPadding and fitsSystemWindows on rl_root.
            case R.id.rb_vote:
                setActionTitle("");
                btn_topRight.setVisibility(View.GONE);
                ((RelativeLayout)findViewById(R.id.rl_root)).setClipToPadding(false);
                ((RelativeLayout)findViewById(R.id.rl_root)).setFitsSystemWindows(false);
                hideToolbar();
                rb_vote.setTextColor(getResources().getColor(R.color.mdBlue));
                rb_vote.setChecked(true);

                if(voteFragment == null) {
                    voteFragment = new VoteFragment();
                    fragmentTransaction.add(R.id.container, voteFragment);
                } else {
                    fragmentTransaction.show(voteFragment);
                }
                break;
            case R.id.rb_articles:
                setActionTitle("涨姿势");
                showToolbar();
                btn_topRight.setVisibility(View.GONE);
                rb_articles.setTextColor(getResources().getColor(R.color.mdBlue));
                rb_articles.setChecked(true);

                if(articlesFragment == null) {
                    articlesFragment = new ArticlesFragment();
                    fragmentTransaction.add(R.id.container, articlesFragment);
                } else {
                    fragmentTransaction.show(articlesFragment);
                }
                break;
            case R.id.rb_mine:
                rb_mine.setTextColor(getResources().getColor(R.color.mdBlue));
                rb_mine.setChecked(true);
                btn_topRight.setVisibility(View.GONE);
                setActionTitle("我的");
                showToolbar();
                if(mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.container, mineFragment);
                } else {
                    fragmentTransaction.show(mineFragment);
                }
                break;
        }

        fragmentTransaction.commit();
    }

    /**
     * The null checks are needed because fragments exist only after their tab is first chosen:
     * right after start only recommendFragment exists, so only it is hidden.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        rb_recommend.setTextColor(getResources().getColor(R.color.mdGrey));
        rb_single.setTextColor(getResources().getColor(R.color.mdGrey));
        rb_vote.setTextColor(getResources().getColor(R.color.mdGrey));
        rb_articles.setTextColor(getResources().getColor(R.color.mdGrey));
        rb_mine.setTextColor(getResources().getColor(R.color.mdGrey));

        if(recommendFragment != null) {
            fragmentTransaction.hide(recommendFragment);
        }
        if(singleFragment != null) {
            fragmentTransaction.hide(singleFragment);
        }
        if(voteFragment != null) {
            fragmentTransaction.hide(voteFragment);
        }
        if(articlesFragment != null) {
            fragmentTransaction.hide(articlesFragment);
        }
        if(mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }

    }

    //保存activity状态,不是手动按下“返回”键而finish（）时，执行(当按下home键)
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "HELLO：当Activity被销毁的时候，不是用户主动按back销毁，例如按了home键");
        super.onSaveInstanceState(savedInstanceState);
        // Stored so that onRestoreInstanceState can reopen the same tab after the activity is
        // recreated.
        savedInstanceState.putInt("nowCheckedId", nowCheckedId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, and 0 matches no tab case in showFragment.
        nowCheckedId = savedInstanceState.getInt("nowCheckedId");
        // In a new instance the fields start null while the FragmentManager still holds the old
        // fragments. Rebinding them by type lets showFragment hide and show these instances rather
        // than add a second copy of a tab's fragment. getFragments can return null, hence the
        // check.
        if(fragmentManager.getFragments() != null) {
            for(Fragment fragment : fragmentManager.getFragments()) {
                if(fragment instanceof RecommendFragment) {
                    recommendFragment = (RecommendFragment) fragment;
                } else if(fragment instanceof SingleFragment) {
                    singleFragment = (SingleFragment) fragment;
                } else if(fragment instanceof VoteFragment) {
                    voteFragment = (VoteFragment) fragment;
                } else if(fragment instanceof ArticlesFragment) {
                    articlesFragment = (ArticlesFragment) fragment;
                } else if(fragment instanceof MineFragment) {
                    mineFragment = (MineFragment) fragment;
                }
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        showFragment(fragmentTransaction, nowCheckedId);
        Log.d(TAG, "HELLO:如果应用进程被系统咔嚓，则再次打开应用的时候会进入");
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key never reaches super.onKeyDown, so only exit() decides what happens.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Time in ms of the last back press that showed the hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    private void exit() {
        // Two presses within 2000 ms close the app. For example, a press at t=10000 shows the hint
        // and stores 10000; a press at 11500 (gap 1500) calls finish() and System.exit(0); a press
        // at 12500 instead (gap 2500) would show the hint again and store 12500.
        if(System.currentTimeMillis() - exitTime > 2 * 1000) {
            showToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

}
