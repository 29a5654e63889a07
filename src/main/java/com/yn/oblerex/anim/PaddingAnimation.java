/*
 * Animates a view's four paddings from start values to end values. setParams stores each start
 * value and its delta. On every frame, applyTransformation moves each side linearly along
 * interpolatedTime and applies the result to the view passed to the constructor.
 */
package com.yn.oblerex.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PaddingAnimation extends Animation {
    private View view;


    private int startPaddingLeft;
    private int deltaPaddingLeft;
    private int startPaddingTop;
    private int deltaPaddingTop;
    private int startPaddingRight;
    private int deltaPaddingRight;
    private int startPaddingBottom;
    private int deltaPaddingBottom;

    /**
     * 构造方法传一个需要改变的View进来
     */
    public PaddingAnimation(View view) {
        this.view = view;
    }

    /**
     * Each side is start plus delta times interpolatedTime, cast to int, which truncates. Left
     * from 10 to 30 at time 0.5 gives 20, and 0 to 5 at 0.5 gives 2.5, truncated to 2.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 根据interpolatedtime实时得到View应该的padding值
        int nowPaddingLeft = (int) (startPaddingLeft + deltaPaddingLeft * interpolatedTime);
        int nowPaddingRight = (int) (startPaddingRight + deltaPaddingRight * interpolatedTime);
        int nowPaddingTop = (int) (startPaddingTop + deltaPaddingTop * interpolatedTime);
        int nowPadingBottom = (int) (startPaddingBottom + deltaPaddingBottom * interpolatedTime);
        view.setPadding(nowPaddingLeft, nowPaddingTop, nowPaddingRight, nowPadingBottom);
        // Changing padding alters the view's layout, so a new layout pass is requested on every
        // frame.
        view.requestLayout();
    }

    /**
     * 需要提前调用这个方法，传入要改变View的起始位置的Padding值和要终点的Padding值
     */
    public void setParams(int startPaddingLeft, int endPaddingLeft, int startPaddingTop,
                          int endPaddingTop, int startPaddingRight, int endPaddingRight, int startPaddingBottom, int endPaddingBottom) {
        // Only deltas are kept, so each end value comes back as start plus delta at
        // interpolatedTime 1. If this is never called, every field stays 0 and each frame sets all
        // paddings to 0.
        this.startPaddingLeft = startPaddingLeft;
        this.deltaPaddingLeft = endPaddingLeft - startPaddingLeft;
        this.startPaddingTop = startPaddingTop;
        this.deltaPaddingTop = endPaddingTop - startPaddingTop;
        this.startPaddingRight = startPaddingRight;
        this.deltaPaddingRight = endPaddingRight - startPaddingRight;
        this.startPaddingBottom = startPaddingBottom;
        this.deltaPaddingBottom = endPaddingBottom - startPaddingBottom;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
