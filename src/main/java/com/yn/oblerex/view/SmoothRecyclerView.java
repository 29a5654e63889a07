package com.yn.oblerex.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that reports its accumulated vertical scroll to one callback and keeps the scroll
 * made since the direction last changed (getDyAccumulate: positive downward, negative upward).
 */
public class SmoothRecyclerView extends RecyclerView {

    private OnScrollListener callback;
    private int scrollY = 0;
    private int dyAccumulate = 0;

    public SmoothRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollY += dy;
        // A move against the running sum starts it again.
        if (dyAccumulate * dy < 0) {
            dyAccumulate = 0;
        }
        dyAccumulate += dy;
        if (callback != null) {
            callback.onScroll(scrollY);
        }
    }

    public void setCallback(OnScrollListener callback) {
        this.callback = callback;
    }

    public int getDyAccumulate() {
        return dyAccumulate;
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
