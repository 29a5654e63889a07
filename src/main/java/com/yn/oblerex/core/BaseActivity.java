/*
 * Base class for the app's screens. onCreate registers the activity in the application's
 * weak-reference stack, loads preferences and the database helper, and reads the screen size and
 * app version. It then resolves the logged-in user and runs the subclass hooks in a fixed order:
 * initParms with the intent extras, bindView or bindLayout for the content, toolbar setup,
 * initView, then doBusiness. onResume reloads the user and calls resume, and onDestroy unregisters
 * the activity and calls destroy. Resume and pause also report page timing to the analytics agent,
 * and showToast shares one static Toast across screens.
 */
package com.yn.oblerex.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.core.inter.IBaseActivity;
import com.yn.oblerex.core.inter.IRequest;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.User;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity, IRequest {

    // 全局应用
    protected OblerexApplication oblerexApplication = null;
    /**
     * The same WeakReference instance is pushed in onCreate and removed in onDestroy.
     * WeakReference matches only by identity in Stack.remove, so a newly created reference to this
     * activity would not remove the entry.
     */
    private WeakReference<Activity> context = null;
    private View mContextView = null;

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * 获取当前本地apk的版本
     */
    protected int versionCode = 0;
    protected String versionName = "";

    protected String title = "";

    /**
     * onKeyDown sets this to true on the back key, and this class never resets it.
     */
    protected boolean isBackPressed = false;

    // 公用配置存储
    protected SharedPreferences pref;

    protected SharedPreferences cookiePref;
    protected User loginedUser;

    public DataHelper dataHelper;

    //屏幕宽度
    protected int mScreenWidth;
    protected int mScreenHeight;

    //统一管理toast
    protected static Toast mToast;

    protected Handler handler; // handler用于线程开发中的使用

    TextView message;
    SystemBarTintManager tintManager;

    public Toolbar toolbar;
    public TextView tvTitle;

    /**
     * 提供oncreate操作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(getMainLooper());
        oblerexApplication = (OblerexApplication) this.getApplication();
        context = new WeakReference<Activity>(this);
        oblerexApplication.pushTask(context);
        dataHelper = DataHelper.getInstance(getApplicationContext());
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        cookiePref = getSharedPreferences("COOKIE", 0);

        // 获取屏幕宽高
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        this.mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
        this.mScreenHeight = metric.heightPixels; // 屏幕高度（像素）

        // 获得版本号
        try {
            PackageInfo packageInfo = this.getContext().getPackageManager()
                    .getPackageInfo(this.getContext().getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must run after pref and dataHelper are assigned above, because initLoginUser reads both.
        initLoginUser();
        Bundle bundle = getIntent().getExtras();
        // Subclasses always receive a non-null Bundle, which is empty when the intent has no
        // extras.
        if (bundle == null) {
            bundle = new Bundle();
        }
        initParms(bundle);
        boolean isSetTintBar = this.isSetTintBar();
        // 创建状态栏的管理实例
        tintManager = new SystemBarTintManager(this);
        if (isSetTintBar) {
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            // 激活导航栏
            tintManager.setNavigationBarTintEnabled(true);
        }

        View mView = bindView();
        // A view from bindView wins; the layout id from bindLayout is inflated only when bindView
        // returns null.
        if (null == mView) {
            setContentView(bindLayout());
        } else {
            mContextView = mView;
            setContentView(mContextView);
        }

        // Runs after setContentView because it looks up the toolbar and title views in the content
        // just set.
        setMyActionBar();

        initView();
        doBusiness(this);

        //在onAppStart方法中统计应用的启动情况
        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    /**
     * 返回当前activity的在内存中的弱引用
     */
    protected Activity getContext() {
        // Null if the reference was never set or the activity has been collected.
        return (this.context != null ? context.get() : null);
    }

    /**
     * 返回handler，因为handler在当前前后文的lifecircle内是不会变的 考虑到代码效率，定义为public
     *
     * @return 当前activity所对应的handler
     */
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home finishes the activity but still goes on to the superclass handler, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 是否需要设置系统状态栏颜色
     *
     * @return
     */
    public boolean isSetTintBar() {
        return true;
    }

    /**
     * 设置actionbar
     */
    public void setMyActionBar() {
        // Either view may be absent from a layout, and each is used only when found. The title
        // shows only if getActionbarTitle is non-empty, and onCreate calls this method once, so
        // setActionbarTitle has to run before it, for example from initParms.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // 初始化toolbar
        if (toolbar != null) {
            toolbar.setTitle("");
        }
        if (!TextUtils.isEmpty(getActionbarTitle()) && tvTitle != null) {
            tvTitle.setText(getActionbarTitle());
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * 为子activity使用
     *
     * @param toolbar
     */
    public void setMySupportActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }


    /**
     * 获取标题
     *
     * @return
     */
    protected String getActionbarTitle() {
        return title;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setActionbarTitle(String title) {
        this.title = title;
    }

    /**
     * 封装统一的toast
     */

    public void showToast(String text) {

        // Each call inflates a fresh view and sets it on the one static Toast. That Toast is
        // created on first use with the application context, not this activity.
        View toastRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_toast, null);
        message = (TextView) toastRoot.findViewById(R.id.tv_toast);
        if (mToast == null) {
            message.setText(text);
            mToast = new Toast(getApplicationContext());
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(toastRoot);
            mToast.show();
        } else {
            message.setText(text);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(toastRoot);
            mToast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user on every resume, so a login or logout done on another screen shows up
        // here.
        initLoginUser();
        resume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        oblerexApplication.removeTask(context);
        destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    protected void initLoginUser() {
        // The stored uid string is parsed as an int. For example, "42" loads user "42" from
        // dataHelper, while the default "0" or any non-positive value sets loginedUser to null. A
        // non-numeric value makes parseInt throw NumberFormatException.
        int uid = Integer.parseInt(Method.getUid(pref));
        if (uid > 0) {
            loginedUser = dataHelper.getUser(String.valueOf(uid));
        } else {
            loginedUser = null;
        }
    }
}
