/*
 * Runs the same crossfade loop as BannerCarousel, but on an OldBaseActivity's Handler. Callers add
 * images, then call start(), which sets the current image opaque and the rest transparent and
 * posts the first AutoScrollTask. Each task swaps two images with 750 ms fades. The end of each
 * fade-in schedules the next task 3000 ms later. stop() removes whichever task the field holds at
 * that moment.
 */
package com.yn.oblerex.utils;

import android.animation.Animator;
import android.widget.ImageView;

import com.yn.oblerex.activity.base.OldBaseActivity;

import java.util.ArrayList;
import java.util.List;

//轮播器
public class OldBannerCarousel {
    /**
     * Position of the visible image, advanced by one per cycle and reset to 0 after the last.
     */
    private int currentIndex;
    private List<ImageView> images;
    private AutoScrollTask autoScrollTask;
    private OldBaseActivity activity;

    public OldBannerCarousel(OldBaseActivity activity) {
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
        // Skips the call when start() has not run. Because each cycle stores a fresh task, only
        // the latest pending one is removed.
        if(autoScrollTask != null) {
            activity.getHandler().removeCallbacks(autoScrollTask);
        }
    }

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Example with 4 images: index 3 wraps to 0, so the image faded out is index size - 1
            // = 3.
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

                            // Removing the listener prevents a later animation on this view from
                            // rescheduling the loop a second time.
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
