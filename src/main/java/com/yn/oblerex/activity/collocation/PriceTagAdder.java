/*
 * Places price-tag TextViews at positions given as fractions of a container's size, optionally
 * fading them in. The width and height passed to the constructor turn the fractions into pixel
 * offsets, so they must match the container's actual size for tags to land where intended.
 */
package com.yn.oblerex.activity.collocation;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yn.oblerex.R;

public class PriceTagAdder {
    private int width,  height;
    private Context mContext;
    private FrameLayout container;

    public PriceTagAdder(Context context, FrameLayout container,
                         int width, int height) {
        mContext = context;
        this.container = container;
        this.width = width;
        this.height = height;
    }

    /**
     * Same placement as addPriceTag, then the tag starts fully transparent and animates to opaque
     * over 400 ms; the view is returned so the caller can keep or remove it.
     */
    public TextView addPriceTagFade(float xPct, float yPct, String msg) {
        TextView priceTag = (TextView) View.inflate(mContext,
                R.layout.layout_price_tag, null);
        priceTag.setText(msg);
        // 根据比例 计算出所在父容器的像素轴位置
        int x = (int) (width * xPct);
        // Fractions map linearly: with width 1000 and xPct 0.25, x is 250; the cast truncates, so
        // 0.2505 also gives 250.
        int y = (int) (height * yPct);
        // 添加到容器中
        // 参数设置 往 父容器添加view 一定要使用父类型的layoutParams
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        priceTag.setLayoutParams(params);
        container.addView(priceTag);

        // 设置偏移量
        priceTag.setTranslationX(x);
        priceTag.setTranslationY(y);
        // 动画效果--> 透明度
        priceTag.setAlpha(0);
        // alpha--> 1
        priceTag.animate()
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(400)
                .start();
        return priceTag;
    }

    public void addPriceTag(float xPct, float yPct, String msg) {
        TextView priceTag = (TextView) View.inflate(mContext,
                R.layout.layout_price_tag, null);
        priceTag.setText(msg);
        // 根据比例 计算出所在父容器的像素轴位置
        int x = (int) (width * xPct);
        int y = (int) (height * yPct);
        // 添加到容器中
        // 参数设置 往 父容器添加view 一定要使用父类型的layoutParams
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        priceTag.setLayoutParams(params);
        container.addView(priceTag);
        // 设置偏移量
        priceTag.setTranslationX(x);
        priceTag.setTranslationY(y);
    }
}
