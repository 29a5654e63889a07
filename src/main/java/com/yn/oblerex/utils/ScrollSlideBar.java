/*
 * Slides a bar up into view, or back down below its resting place, in response to scroll
 * positions. The owner feeds each scrollY to onScrolled, which sums movement in one direction and
 * asks slideBar to show or hide. slideBar runs a 330 ms translation. It uses the shown and
 * animating flags so only one animation runs at a time and extra requests are dropped.
 */
package com.yn.oblerex.utils;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

//根据当前滚动视图的scrollY，竖直滑出或收起布局
//context：当前内容所在的Context；bar：被滑动的布局；threshold：scrollY的阈值
public class ScrollSlideBar {
    private Context context;
    private View bar;
    private int lastScrollY;
    private int threshold;
    /**
     * Movement summed since the last change of direction.
     */
    private int accumulatedDelta;
    private final int triggerDistance;
    private boolean animating;
    private boolean shown;

    public ScrollSlideBar(Context context, View bar, int threshold) {
        lastScrollY = 0;
        this.context = context;
        this.bar = bar;
        this.threshold = threshold;
        // Example: at density 2 this is 200 px.
        triggerDistance = MediaUtils.dpToPx(context, 100);
        // The bar starts 108 dp down, hidden, with shown false.
        bar.setTranslationY(MediaUtils.dpToPx(context, 108));
    }

    public void onScrolled(int scrollYVal) {
        int delta = scrollYVal - lastScrollY;
        // A negative product means the new delta opposes the running sum, so the sum starts over.
        if(accumulatedDelta * delta < 0){
            accumulatedDelta = 0;
        }
        accumulatedDelta += delta;

        Log.i("test","scrollY=" + scrollYVal);

        // Example with threshold 500 and triggerDistance 200: after a reset at 500, calls with 600
        // then 700 sum 100 then 200, so the second call shows the bar. Below the threshold, any
        // upward move hides the bar at once, with no distance needed.
        if (scrollYVal > lastScrollY && scrollYVal >= threshold && Math.abs(accumulatedDelta) >= triggerDistance) {
            //向下滑动,且当前高度不小于阈值，且累计滑动距离不少于100dp，则显示
            slideBar(true);
        } else if (scrollYVal < lastScrollY &&
                (scrollYVal >= threshold && Math.abs(accumulatedDelta) >= triggerDistance || scrollYVal < threshold)) {
            //向上滑动,且当前高度不小于阈值且累计滑动距离不少于100dp，或者小于阈值，则隐藏
            slideBar(false);
        }

        // Stored last so the next call measures its delta from this value; an unchanged scrollY
        // triggers nothing.
        lastScrollY = scrollYVal;
    }

    private void slideBar(boolean show) {
        // Requests arriving while an animation runs are dropped, not queued. shown flips only when
        // the animation ends.
        if (show && !shown && !animating) {
            animating = true;
            bar.animate()
                    .translationY(0)
                    .setDuration(330)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            shown = true;
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        } else if (!show && shown && !animating) {
            animating = true;
            // Slides back to the same 108 dp offset that the constructor set.
            bar.animate()
                    .translationY(MediaUtils.dpToPx(context, 108))
                    .setDuration(330)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            shown = false;
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }
}
