/*
 * Places fading-in text labels over a container, at positions given as fractions of its size.
 */
package com.yn.oblerex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.yn.oblerex.R;

//在图片上显示售价标签
public class PriceTagPlacer {
    private Context context;
    private ViewGroup container;
    private int containerWidth;
    private int containerHeight;
    private boolean shown;

    /**
     * Width and height are passed in rather than measured, so they must match the container's real
     * size for the ratios to land in the right place.
     */
    public PriceTagPlacer(Context context, ViewGroup container, int containerWidth, int containerHeight) {
        this.context = context;
        this.container = container;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    public TextView addPriceTag(float xRatio, float yRatio, String price) {
        shown = true;
        TextView priceTag = (TextView)View.inflate(context, R.layout.layout_price_tag, null);
        priceTag.setText(price);
        // Example: containerWidth 1080 and xRatio 0.25 give x = 270 px; the cast truncates any
        // fraction.
        int x = (int) (containerWidth * xRatio);
        int y = (int) (containerHeight * yRatio);
        priceTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(priceTag);
        // Translation offsets the tag from the spot where the container lays it out after addView.
        priceTag.setTranslationX(x);
        priceTag.setTranslationY(y);
        priceTag.setAlpha(0.0f);
        priceTag.animate()
                .alpha(1.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(400)
                .start();
        // The view is returned so the caller can update or remove it.
        return priceTag;
    }
}
