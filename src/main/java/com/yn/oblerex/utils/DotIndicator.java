/*
 * Builds a row of page-indicator dots in a LinearLayout and highlights one of them.
 */
package com.yn.oblerex.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yn.oblerex.R;

//轮播指示点
public class DotIndicator {
    private Context context;
    private LinearLayout container;

    public DotIndicator(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public void clearDots() {
        container.removeAllViews();
    }

    /**
     * Appends count hollow dots to whatever the container already holds, so call clearDots first
     * when rebuilding. Within one call, every dot after the first gets a 12 dp left margin.
     */
    public void addDots(int count) {
        for (int i = 0; i < count; i++) {
            ImageView img = new ImageView(context);
            img.setImageResource(R.drawable.white_dot_hollow);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(MediaUtils.dpToPx(context, 12), 0, 0, 0);
            }
            img.setLayoutParams(lp);
            container.addView(img);
        }
    }

    /**
     * Sets the dot at index i solid and every other child hollow, so an out-of-range i leaves all
     * dots hollow. Each child must be an ImageView because of the cast.
     */
    public void selectDot(int i) {
        for (int m = 0; m < container.getChildCount(); m++) {
            ImageView dot = (ImageView) container.getChildAt(m);
            if (m == i) {
                dot.setImageResource(R.drawable.white_dot_solid);
            } else {
                dot.setImageResource(R.drawable.white_dot_hollow);
            }
        }
    }
}
