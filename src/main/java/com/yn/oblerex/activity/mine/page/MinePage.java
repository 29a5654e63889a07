/*
 * Base for a page built on an existing root view: it stores the context, fragment and root view,
 * builds subclass views at construction and refreshes them through resume.
 */
package com.yn.oblerex.activity.mine.page;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class MinePage {

    protected Context mContext;

    protected Fragment mFragment;

    protected View mViewMain;

    public MinePage(Context context, Fragment fragment, View viewMain) {
        mContext = context;
        mFragment = fragment;
        mViewMain = viewMain;
        // Runs before subclass constructors and field initializers finish.
        initView();
    }

    protected abstract void initView();

    protected abstract void resumeView();

    public void resume() {
        resumeView();
    }
}
