/*
 * Crossfades a list of ImageViews in a loop on the activity's Handler. Images are added first.
 * start() then shows the current one and posts an AutoScrollTask. Each task fades the previous
 * image out and the next one in over 750 ms. When the fade-in ends, it posts a new task 3000 ms
 * later. stop() removes the most recently stored pending task.
 */
package com.yn.oblerex.utils;

import android.animation.Animator;
import android.widget.ImageView;

import com.yn.oblerex.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//轮播器
public class BannerCarousel {
    /**
     * Index of the image currently shown; it wraps from the last image back to 0.
     */
    private int currentIndex;
    private List<ImageView> images;
    private AutoScrollTask autoScrollTask;
    private BaseActivity activity;

    public BannerCarousel(BaseActivity activity) {
        currentIndex = 0;
        this.activity = activity;
        images = new ArrayList<>();
    }

    public void start() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setAlpha(i == currentIndex ? 1.0f : 0.0f);
        }

        autoScrollTask = new AutoScrollTask();
        activity.getHandler().postDelayed(autoScrollTask, 3000);
    }

    public void addImage(ImageView img) {
        images.add(img);
    }

    public void stop() {
        // Guards against stop() before start(). Only the task held in the field is removed, since
        // each cycle replaces it.
        if(autoScrollTask != null) {
            activity.getHandler().removeCallbacks(autoScrollTask);
        }
    }

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Example with 3 images: index 2 wraps to 0, and the previous image faded out below is
            // then index size - 1 = 2.
            currentIndex = currentIndex < images.size() - 1 ? currentIndex + 1 : 0;
            images.get(currentIndex > 0 ? currentIndex - 1 : images.size() - 1)
                    .animate()
                    .alpha(0.0f)
                    .setDuration(750)
                    .start();
            images.get(currentIndex)
                    .animate()
                    .alpha(1.0f)
                    .setDuration(750)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            autoScrollTask = new AutoScrollTask();
                            activity.getHandler().postDelayed(autoScrollTask, 3000);

                            // Clearing the listener keeps it from firing again when this view's
                            // animator is reused for a later fade.
                            images.get(currentIndex).animate().setListener(null);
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
