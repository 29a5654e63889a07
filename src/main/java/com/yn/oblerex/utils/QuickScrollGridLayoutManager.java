/*
 * GridLayoutManager whose smooth scroll takes its direction from the first laid-out child.
 * smoothScrollToPosition starts a LinearSmoothScroller that asks this manager for a unit scroll
 * vector. The vector is negative when the target lies before the first child and positive
 * otherwise, flipped when the layout is reversed.
 */
package com.yn.oblerex.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

//平滑滚动到指定位置时自行计算滚动方向的GridLayoutManager
public class QuickScrollGridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public QuickScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public QuickScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Constructor signature used when the manager is declared in an XML layout.
     */
    public QuickScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // The anonymous subclass routes computeScrollVectorForPosition back to the one below.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return QuickScrollGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        // The scroller moves along the vector until the target view is laid out, then settles on
        // it.
        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // With no children there is nothing to compare against, so no direction is given.
        if(this.getChildCount() == 0) {
            return null;
        } else {
            // Adapter position of the first child in layout order.
            int firstChildPos = this.getPosition(this.getChildAt(0));
            // Example: target 2 with firstChildPos 10 gives true, so the multiplier is -1 unless
            // getReverseLayout() is true.
            boolean direction = targetPosition < firstChildPos;
            int multiplier = direction != this.getReverseLayout()?-1:1;
            // getOrientation() == 0 puts the sign on x, otherwise on y.
            return this.getOrientation() == 0?new PointF(multiplier, 0.0F):new PointF(0.0F, multiplier);
        }
    }
}
