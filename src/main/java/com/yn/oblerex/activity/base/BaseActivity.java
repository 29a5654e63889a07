/*
 * Gives every screen a shared setup and the common view behaviour. onCreate registers the activity
 * with the application and tints the system bars. It then inflates the subclass layout from
 * getLayout and, if the layout has a toolbar with id toolbar, makes it the support action bar. The
 * loading dialog and the toasts fulfil the view contract. Pause and resume report page analytics
 * under each subclass's simple name. onDestroy dismisses the dialog and unregisters the activity,
 * balancing onCreate.
 */
package com.yn.oblerex.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yn.oblerex.BaseView;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.inter.IRequest;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.DataManager;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.transform.scheduler.SchedulerProviderImpl;

public abstract class BaseActivity extends AppCompatActivity implements IRequest, BaseView {

    /**
     * Bound to the main looper in onCreate, so getHandler returns null before onCreate and a
     * main-thread handler after it.
     */
    protected Handler handler;
    protected Toolbar toolbar;
    protected TextView tvTitle;
    protected LoadingDialog loadingDialog;

    @LayoutRes
    protected abstract int getLayout();

    protected Toolbar getToolbar() {
        return toolbar;
    }

    protected TextView getTvTitle() {
        return tvTitle;
    }

    /**
     * Builds a new DataManagerImpl on every call, so a caller that needs one shared instance must
     * keep the returned object.
     */
    protected DataManager getDataProvider() {
        return new DataManagerImpl();
    }

    /**
     * Unlike getDataProvider, this returns the shared instance from getInstance.
     */
    protected SchedulerProvider getSchedulerProvider() {
        return SchedulerProviderImpl.getInstance();
    }

    protected BaseActivity getContext() {
        return BaseActivity.this;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so a subclass that calls super.onCreate first can use
        // getHandler right away.
        handler = new Handler(getMainLooper());
        // Paired with removeActivity in onDestroy; the two must stay balanced so the application's
        // list holds only live activities.
        BaseApplication.getInstance().addActivity(this);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.statusBarMask));

        // Created eagerly here because showLoading, hideLoading and onDestroy use it; calling them
        // before onCreate would find it null.
        loadingDialog = new LoadingDialog();

        // Before setContentView, so the layout inflates through the compat view factory.
        super.onCreate(savedInstanceState);
        // The toolbar and title lookups must follow inflation, and each is null when the subclass
        // layout lacks that id.
        setContentView(getLayout());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        if (toolbar != null) {
            // The toolbar title is blanked so that only tvTitle shows title text.
            toolbar.setTitle("");
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        //应用统计
        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    /**
     * Call only after onCreate, because it reads the action bar and the toolbar; the navigation
     * click is routed to onBackPressed, so subclass back handling also applies.
     */
    protected void setBackArrowVisible() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.md_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * BaseFragment calls this to swap in its own toolbar; the field is updated too, so getToolbar
     * and setBackArrowVisible act on the new toolbar.
     */
    public void setMySupportActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        BaseApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory image cache when the system reports low memory.
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public void showLoading() {
        loadingDialog.show(getContext());
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showToast(@NonNull String msg) {
        // Shows layout_toast with the message, centred on screen, for the short duration.
        Toast toast = new Toast(getBaseContext());
        View view = getLayoutInflater().inflate(R.layout.layout_toast, null);
        TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
        tvToast.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Two-line variant: the title goes into tv_toast and the message into tv_toast_sub, which is
     * explicitly made visible.
     */
    public void showToast(@NonNull String title, @NonNull String msg) {
        Toast toast = new Toast(getBaseContext());
        View view = getLayoutInflater().inflate(R.layout.layout_toast_2, null);
        TextView tvToastTitle = (TextView) view.findViewById(R.id.tv_toast);
        TextView tvToastMsg = (TextView) view.findViewById(R.id.tv_toast_sub);
        tvToastTitle.setText(title);
        tvToastMsg.setText(msg);
        tvToastMsg.setVisibility(View.VISIBLE);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    @Override
    public void showBugToast() {
        showToast(getResources().getString(R.string.app_bug));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the subclass simple name as the page name but leaves out a class named
        // MainActivity; renaming a subclass changes its page name. onPageEnd here pairs with
        // onPageStart in onResume.
        if (!getClass().getSimpleName().equals("MainActivity")) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
        MobclickAgent.onPause(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!getClass().getSimpleName().equals("MainActivity")) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
        MobclickAgent.onResume(getApplicationContext());
    }

}
