/*
 * Fragment counterpart of the activity base. onCreateView inflates getLayout only once and keeps
 * the view in mContextView for later view recreations, and initView runs only on that first
 * inflation. setMyActionBar runs every time, handing the layout's toolbar to a hosting
 * BaseActivity. onDestroyView detaches the kept view from its parent so it can be returned again.
 * Page analytics use the subclass simple name, and the toasts need an attached activity.
 */
package com.yn.oblerex.activity.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.BaseView;
import com.yn.oblerex.R;
import com.yn.oblerex.data.DataManager;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.transform.scheduler.SchedulerProviderImpl;

public abstract class BaseFragment extends Fragment implements BaseView {

    protected View mContextView = null;
    /**
     * Evaluated at construction through getClass, so it holds the concrete subclass name; it is
     * used as the analytics page name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Toolbar toolbar;
    protected TextView tvTitle;
    protected LoadingDialog loadingDialog;

    @LayoutRes
    protected abstract int getLayout();

    protected DataManager getDataProvider() {
        return new DataManagerImpl();
    }

    protected SchedulerProvider getSchedulerProvider() {
        return SchedulerProviderImpl.getInstance();
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    protected TextView getTvTitle() {
        return tvTitle;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured before inflating, so initView runs only for a freshly inflated view. When the
        // fragment comes back from the back stack, the same view is returned with its state and
        // initView is not run again.
        boolean flag = mContextView == null;
        if (flag)
            mContextView = inflater.inflate(getLayout(), container, false);
        // Runs even for the kept view, so returning to this fragment puts its toolbar back as the
        // activity's action bar.
        setMyActionBar();
        if (flag)
            initView(mContextView);
        return mContextView;
    }

    protected abstract void initView(View view);


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    public void setMyActionBar() {
        // Reads mContextView, so calling this before onCreateView has set it fails.
        toolbar = (Toolbar) mContextView.findViewById(R.id.toolbar);
        tvTitle = (TextView) mContextView.findViewById(R.id.tv_title);
        if (toolbar != null) {
            toolbar.setTitle("");
        }
        FragmentActivity act = getActivity();
        // Only a BaseActivity host takes the toolbar; setMySupportActionBar also updates that
        // activity's toolbar field.
        if (act instanceof BaseActivity && toolbar != null) {
            ((BaseActivity) act).setMySupportActionBar(toolbar);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mContextView != null) {
            // A view that still has a parent cannot be added to another, so the kept view is
            // removed here for the next onCreateView to return it.
            ViewGroup mViewGroup = (ViewGroup) mContextView.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(mContextView);
            }
        }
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
        // Needs an attached activity: after detach, getActivity returns null and this call fails.
        Toast toast = new Toast(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_toast, null);
        TextView tvToast = (TextView) view.findViewById(R.id.tv_toast);
        tvToast.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    public void showToast(@NonNull String title, @NonNull String msg) {
        Toast toast = new Toast(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_toast_2, null);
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
}
