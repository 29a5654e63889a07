/*
 * Hosts the app's four bottom tabs and delegates tab choice to a MainPresenter. The radio group
 * listener forwards each selection to presenter.checkTab, and switchTo, a MainContract.View
 * method, swaps the matching fragment into R.id.container. nowCheckedId records the visible tab;
 * onCreate, onSaveInstanceState and onRestoreInstanceState use it to rebuild the screen. The
 * presenter is created and subscribed in onCreate and unsubscribed in onDestroy. The other View
 * methods open the bind, login and profile pages, show toasts and an update dialog, and request
 * permissions. A static weak reference lets other code reach the live instance.
 */
package com.yn.oblerex.activity.main;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.app.AlertDialog;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.article.ArticlesFragment;
import com.yn.oblerex.activity.base.BaseActivity;
import com.yn.oblerex.activity.bind.BindPhoneActivity;
import com.yn.oblerex.activity.mine.MineFragment;
import com.yn.oblerex.activity.recommend.RecommendFragment;
import com.yn.oblerex.activity.single.SingleFragment;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.net.CheckVersionTask;
import com.yn.oblerex.service.DownloadApkService;
import com.yn.oblerex.view.MyRadioGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.functions.Action1;

public class MainActivity extends BaseActivity implements MainContract.View {

    /**
     * Set in each onCreate. Being weak, it does not keep a destroyed activity in memory, so
     * getInstance can return null.
     */
    private static WeakReference<MainActivity> mainActivityWeakRef;
    private MyRadioGroup radioGroup;
    private RecommendFragment recommendFragment;
    private SingleFragment singleFragment;
    private ArticlesFragment articlesFragment;
    private MineFragment mineFragment;
    /**
     * Id of the radio button whose fragment is showing. It starts on the recommend tab and is
     * saved under the key nowCheckedId.
     */
    private int nowCheckedId = R.id.rb_recommend;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;
    private MainContract.Presenter presenter;

    /**
     * 点击两次系统返回键的逻辑
     */
    private void exit() {
        // Two presses within 2000 ms finish the activity. For example, a first press at 10000 with
        // exitTime 0 gives 10000 > 2000, so the toast shows and exitTime becomes 10000. A press at
        // 11500 then gives 1500, which finishes.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showToast(getResources().getString(R.string.main_press_back));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public static MainActivity getInstance() {
        return mainActivityWeakRef != null ? mainActivityWeakRef.get() : null;
    }

    private void initTab() {
        radioGroup = (MyRadioGroup) findViewById(R.id.rg_tab);
        // Selection is only passed to the presenter; ids outside the four tab buttons are ignored.
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_recommend:
                        presenter.checkTab(MainContract.Tab.Recommend);
                        break;
                    case R.id.rb_single:
                        presenter.checkTab(MainContract.Tab.Single);
                        break;
                    case R.id.rb_articles:
                        presenter.checkTab(MainContract.Tab.Article);
                        break;
                    case R.id.rb_mine:
                        presenter.checkTab(MainContract.Tab.Mine);
                        break;
                }
            }
        });
    }

    private void initTransition() {
        // 5.0以上才支持Transition
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setExitTransition(TransitionInflater.from(getApplicationContext()).inflateTransition(R.transition.trans_exit_fade));
            getWindow().setReenterTransition(TransitionInflater.from(getApplicationContext()).inflateTransition(R.transition.trans_enter_fade));
            // When an exit shared-element transition ends, this waits transition_time and then
            // slides the bottom tab bar to translationY 0 over 200 ms.
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            radioGroup.animate().translationY(0).setDuration(200).start();
                        }
                    }, getResources().getInteger(R.integer.transition_time));
                }
            });
        }
    }

    /**
     * Records checkedId and queues a replace into R.id.container on the caller's transaction; the
     * caller must commit it. Each tab's fragment is created on first use and reused after that,
     * and a reused one triggers invalidateOptionsMenu. Each switch also logs a tab event. An
     * unknown id still overwrites nowCheckedId but queues nothing.
     */
    private void switchFragment(FragmentTransaction transa,  int checkedId) {
        // Locks on the class object, so only one switch runs at a time across all instances.
        synchronized (MainActivity.class) {
            nowCheckedId = checkedId;
            switch (checkedId) {
                case R.id.rb_recommend:
                    if (recommendFragment == null) {
                        recommendFragment = new RecommendFragment();
                    } else {
                        invalidateOptionsMenu();
                    }
                    transa.replace(R.id.container, recommendFragment);
                    MobclickAgent.onEvent(getContext(), "Tab_Recommand");
                    break;
                case R.id.rb_single:
                    // A kept view's pager holds an adapter on the child fragment manager that went
                    // with the last removal, so each visit to this tab takes a new fragment.
                    singleFragment = null;
                    if (singleFragment == null) {
                        singleFragment = new SingleFragment();
                    } else {
                        invalidateOptionsMenu();
                    }
                      transa.replace(R.id.container, singleFragment);
                    MobclickAgent.onEvent(getContext(), "Tab_Single");
                    break;
                case R.id.rb_articles:
                    if (articlesFragment == null) {
                        articlesFragment = new ArticlesFragment();
                    } else {
                        invalidateOptionsMenu();
                    }
                    transa.replace(R.id.container, articlesFragment);
                    MobclickAgent.onEvent(getContext(), "Tab_News");
                    break;
                case R.id.rb_mine:
                    if (mineFragment == null) {
                        mineFragment = new MineFragment();
                    } else {
                        invalidateOptionsMenu();
                    }
                    transa.replace(R.id.container, mineFragment);
                    MobclickAgent.onEvent(getContext(), "Tab_Mine");
                    break;
            }
        }
    }

    @Override
    public void checkCurrentTab() {
        // Re-selects the button for nowCheckedId on the radio group.
        switch (nowCheckedId) {
            default:
                radioGroup.check(nowCheckedId);
                break;
        }
    }

    public MyRadioGroup getBottomRadioGroup() {
        return radioGroup;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void loadFirstRecommendList() {
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("startRequest",true);
            recommendFragment.setArguments(bundle);
        } else {
            recommendFragment.loadFirstPageOutsize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 selects the mine tab when it comes from the profile page (request 23) and
        // the recommend tab when it comes from REQUEST_COMPLETE_INFO. Results 4 and 8 select
        // recommend for any request. RESULT_OK from the bind page (request 21) selects mine. Any
        // other combination leaves the tabs unchanged.
        if (resultCode == 2) {
            if (requestCode == 23) {
                radioGroup.check(R.id.rb_mine);
            } else if (requestCode == REQUEST_COMPLETE_INFO) {
                radioGroup.check(R.id.rb_recommend);
            }
        } else if (resultCode == 4) {
            radioGroup.check(R.id.rb_recommend);
        } else if (resultCode == 8) {
            radioGroup.check(R.id.rb_recommend);
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 21) { //绑定手机号页面点击“确定”
                radioGroup.check(R.id.rb_mine);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance sees this instance from creation on.
        mainActivityWeakRef = new WeakReference<>(this);
        initTab();
        initTransition();
        // The presenter must exist before any tab selection, since the radio listener calls into
        // it.
        presenter = new MainPresenter(this, getSchedulerProvider(), getDataProvider(), BaseApplication.getInstance());
        presenter.subscribe();
        // Only a fresh start builds the first tab here; after recreation, onRestoreInstanceState
        // rebuilds it from the saved state.
        if(savedInstanceState == null){
            FragmentTransaction transa = getSupportFragmentManager().beginTransaction();
            switchFragment(transa,nowCheckedId);
            transa.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for back skips the default handling, so only exit() decides whether to
        // close.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Looks up all four fragment keys, although onSaveInstanceState writes only the key of the
        // visible tab. It then restores nowCheckedId and swaps that tab back in.
        if(savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            recommendFragment  = (RecommendFragment) fm.getFragment(savedInstanceState, "recommend");
            singleFragment  = (SingleFragment) fm.getFragment(savedInstanceState, "single");
            articlesFragment  = (ArticlesFragment) fm.getFragment(savedInstanceState, "article");
            mineFragment  = (MineFragment) fm.getFragment(savedInstanceState, "mine");
            nowCheckedId = savedInstanceState.getInt("nowCheckedId");
            FragmentTransaction transa = getSupportFragmentManager().beginTransaction();
            switchFragment(transa,nowCheckedId);
            transa.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the visible tab's fragment is stored, under the key recommend, single, article or
        // mine, matching onRestoreInstanceState.
        savedInstanceState.putInt("nowCheckedId", nowCheckedId);
        FragmentManager fm = getSupportFragmentManager();
        switch (nowCheckedId) {
            case R.id.rb_recommend:
                if(recommendFragment != null){
                    fm.putFragment(savedInstanceState,"recommend",recommendFragment);
                }
                break;
            case R.id.rb_single:
                if(singleFragment != null){
                    fm.putFragment(savedInstanceState,"single",singleFragment);
                }
                break;
            case R.id.rb_articles:
                if(articlesFragment != null){
                    fm.putFragment(savedInstanceState,"article",articlesFragment);
                }
                break;
            case R.id.rb_mine:
                if(mineFragment != null){
                    fm.putFragment(savedInstanceState,"mine",mineFragment);
                }
                break;
        }
    }

    @Override
    public rx.Observable<Boolean> requestLocationPermission() {
        // Asks for fine and coarse location together in one request.
        return new com.tbruyelle.rxpermissions.RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void showToast_getLoginBonus(float bonus) {
        // The float bonus is cast to int, so it truncates: 4.8 shows as 4 between the prefix and
        // suffix strings.
        showToast(getResources().getString(R.string.login_everyday),
                getResources().getString(R.string.toast_score_prefix) + (int) (bonus) +
                getResources().getString(R.string.toast_score_suffix));
    }

    @Override
    public void showToast_infoStillNotLoadCompleted() {
        showToast(getResources().getString(R.string.user_info_still_no_load_complete));
    }

    @Override
    public void showUpdateVersionDlg(@NonNull CheckVersionTask.CheckVersionResult result) {
        AlertDialog.Builder builder;
        // The AppThemeAlert style is applied only on API 21 and up.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getContext(), R.style.AppThemeAlert);
        } else {
            builder = new AlertDialog.Builder(getContext());
        }
        Dialog dlg = builder.setTitle(result.getVersionTitle())
                .setMessage(result.getVersionInfo())
                .setPositiveButton(result.getVersionYes(), new DialogInterface.OnClickListener() {
                    // Storage permission is requested when the positive button is tapped, and
                    // DownloadApkService starts only if it is granted; a refusal does nothing.
                    public void onClick(DialogInterface dialog, int which) {
                        //下载service[存储] + 动态权限
                        new com.tbruyelle.rxpermissions.RxPermissions(MainActivity.this)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean isPermitted) {
                                        if (isPermitted) {
                                            Intent intent = new Intent(getContext(), DownloadApkService.class);
                                            startService(intent);
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(result.getVersionNo(), null)
                .setCancelable(false).create();
        dlg.show();
    }

    @Override
    public void switchTo(MainContract.Tab tab) {
        // Builds and commits one transaction per call, since switchFragment only queues the
        // replace.
        FragmentTransaction transa = getSupportFragmentManager().beginTransaction();
        switch (tab) {
            case Recommend:
                switchFragment(transa,R.id.rb_recommend);
                break;
            case Single:
                switchFragment(transa,R.id.rb_single);
                break;
            case Article:
                switchFragment(transa,R.id.rb_articles);
                break;
            case Mine:
                switchFragment(transa,R.id.rb_mine);
                break;
        }
        transa.commit();
    }

    @Override
    public void toBindPage() {
        Intent intent = new Intent(getContext(), BindPhoneActivity.class);
        // onActivityResult matches request code 21 to select the mine tab on RESULT_OK.
        startActivityForResult(intent, 21);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    @Override
    public void toLoginPage() {
        AppUtils.goToLogin(getContext());
    }

    @Override
    public void toSetBaseInfoPage() {
        Intent intent = new Intent(getContext(), SetBaseInfoActivity.class);
        // Request code 23 pairs with result code 2 in onActivityResult to select the mine tab.
        startActivityForResult(intent, 23);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }
}
