/*
 * Tracks whether a horizontal scroll view is idle, being dragged, or still moving after the finger
 * lifts. Each move event reports a touch scroll and cancels any pending check. Release posts a
 * runnable that compares the scroll offset with the last one it saw. While the two differ, it
 * reports a fling and re-posts itself every scrollDelay milliseconds; once they match, it reports
 * idle. The touch handling and the runnable share the listener, the handler and the last offset.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class YNHorizontalScrollView extends HorizontalScrollView {

    private Handler mHandler = new Handler();
    private OnScrollStateChangedListener scrollViewListener;
    /**
     * Milliseconds between the offset readings made after release.
     */
    private int scrollDelay = 50;
    /**
     * Sentinel far from any ordinary offset, so the first check after the first release does not
     * match and reports a fling.
     */
    private int currentX = -9999999;
    private ScrollState scrollType = ScrollState.IDLE;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Two equal readings one delay apart mean motion has stopped; for example, offsets
            // 120, 180, 180 report FLING, FLING, IDLE.
            if (getScrollX() == currentX) {
                scrollType = ScrollState.IDLE;
                if (scrollViewListener != null)
                    scrollViewListener.onScrollStateChanged(scrollType);
                mHandler.removeCallbacks(this);
            } else {
                scrollType = ScrollState.FLING;
                if (scrollViewListener != null)
                    scrollViewListener.onScrollStateChanged(scrollType);
                currentX = getScrollX();
                mHandler.postDelayed(this, scrollDelay);
            }
        }
    };


    public YNHorizontalScrollView(Context context) {
        super(context);
    }

    public YNHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YNHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Polling starts only when the finger lifts; the move branch removes it, so it
                // never runs during a drag.
                mHandler.post(scrollRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollState.TOUCH_SCROLL;
                if (scrollViewListener != null)
                    scrollViewListener.onScrollStateChanged(scrollType);
                mHandler.removeCallbacks(scrollRunnable);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setHandler(Handler handler) {
        // Later posts and removals of the polling runnable go through this handler.
        this.mHandler = handler;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public enum ScrollState {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollState scrollType);
    }
}
