/*
 * Animates the loading image. Each frame redraws a mask bitmap with a rotating linear gradient and
 * keeps the gradient only where the mask is opaque, using SRC_IN. The result is shown in
 * iv_loading. startAnim decodes the bitmaps lazily and starts an endless one-second loop unless
 * one is running. stopAnim ends the loop and recycles both bitmaps, so the next start decodes them
 * again.
 */
package com.yn.oblerex.activity.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.yn.oblerex.R;

public class LoadingAnim {

    /**
     * One full gradient turn every 1000 ms.
     */
    static final int DURATION_CIRCLE = 1000;
    private ValueAnimator animator;

    private Bitmap bmpLogo;
    private Bitmap bmp;
    private Paint paint;
    private ImageView ivLoading;

    public synchronized void startAnim(final Context context, View view) {
        if (bmpLogo == null) {
            bmpLogo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.md_loading_mask);
        }
        // An offscreen bitmap the size of the mask, reused for every frame.
        if (bmp == null) {
            bmp = Bitmap.createBitmap(bmpLogo.getWidth(), bmpLogo.getHeight(), Bitmap.Config.ARGB_8888);
        }

        // The view and paint are replaced on every call, so an animation that is already running
        // draws to the newest view.
        ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
        paint = new Paint();
        // Prevents a second animator from being stacked on one that is still running.
        if (animator == null || !animator.isRunning()) {
            // The angle runs linearly from 0 to 2π, and a repeat count of -1 makes it loop until
            // stopAnim.
            animator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI)).setDuration(DURATION_CIRCLE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(-1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float theta = (Float) animator.getAnimatedValue();
                    // Clears the previous frame's shader and transfer mode so the mask is drawn
                    // plainly first.
                    paint.reset();
                    Canvas canvas = new Canvas(bmp);
                    //绘制logo
                    canvas.drawBitmap(bmpLogo, 0, 0, paint);

                    int x = bmpLogo.getWidth() / 2;
                    int y = bmpLogo.getHeight() / 2;
                    // r is the half-diagonal: for a 100x60 mask, x=50, y=30 and r≈58.3. The
                    // gradient's end points then lie on a circle through all four corners, so the
                    // full gradient covers the bitmap at any angle.
                    float r = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
                    int color1 = context.getResources().getColor(R.color.loadingStart);
                    int color2 = context.getResources().getColor(R.color.loadingEnd);
                    // The start and end points are opposite each other through the centre. At
                    // theta 0 the start is (x+r, y) and the end is (x−r, y), so the colour runs
                    // from loadingStart on the right to loadingEnd on the left.
                    float sx = (float) (x + r * Math.cos(theta));
                    float sy = (float) (y + r * Math.sin(theta));
                    float ex = (float) (x - r * Math.cos(theta));
                    float ey = (float) (y - r * Math.sin(theta));

                    paint.setShader(new LinearGradient(sx, sy, ex, ey, color1, color2, Shader.TileMode.CLAMP));

                    // SRC_IN keeps the gradient only where the logo already drew alpha, tinting
                    // the logo's shape.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    // 动画内容画一个矩形令其覆盖Logo
                    canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), paint);
                    // 显示到界面上
                    if (ivLoading != null) {
                        ivLoading.setImageBitmap(bmp);
                    }
                }
            });
            animator.start();
        }
    }

    public synchronized void stopAnim() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        // Nulled after recycling so that startAnim decodes fresh bitmaps rather than using
        // recycled ones.
        if (bmpLogo != null && !bmpLogo.isRecycled()) {
            bmpLogo.recycle();
            bmpLogo = null;
        }
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }
}
