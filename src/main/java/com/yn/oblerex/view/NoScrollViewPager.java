/*
 * Lets swipe paging be switched off: when pagingEnabled is false, both touch hooks return false
 * without entering ViewPager's handling. The pager then neither takes drags from its children nor
 * consumes touches itself.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The short-circuit means super never sees events while paging is off, so no drag state
        // builds up.
        return pagingEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return pagingEnabled && super.onTouchEvent(motionEvent);
    }

    /**
     * Touch handling only; setCurrentItem still changes pages from code.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
