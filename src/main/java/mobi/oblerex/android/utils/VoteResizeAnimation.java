/*
 * Animates a view's width, height and bottom margin linearly inside a RelativeLayout, keeping it
 * centred horizontally and aligned to the parent's bottom. setParams must run before the animation
 * starts, and every frame builds new layout params from the stored starts and deltas.
 */
package mobi.oblerex.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class VoteResizeAnimation extends Animation {
	private int startWidth, deltaWidth;
	private int startHeight, deltaHeight;
	private int startMarginBottom, deltaMarginBottom;

	private View view;

	public VoteResizeAnimation(View v) {
		view = v;
	}

	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, width 100 to 300 at time 0.5 gives 100 + 200 × 0.5 = 200; the fractional
		// part is truncated.
		int nowWidth = (int) (startWidth + deltaWidth * interpolatedTime);
		int nowHeight = (int) (startHeight + deltaHeight * interpolatedTime);
		int nowMarginBottom = (int) (startMarginBottom + deltaMarginBottom * interpolatedTime);
		
		RelativeLayout.LayoutParams lp=new  RelativeLayout.LayoutParams(nowWidth, nowHeight);
		// Both rules are added again each frame because the fresh params object starts without
		// any.
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(0, 0, 0, nowMarginBottom);
    	view.setLayoutParams(lp);
    	view.requestLayout();
    }

	/**
	 * Each end value is stored as a delta from its start, so start 40 and end 10 give a delta of
	 * −30 and the size shrinks.
	 */
	public void setParams(int startWidth, int endWidth, int startHeight, int endHeight, int startBottom, int endBottom) {
        this.startWidth = startWidth;
        this.deltaWidth = endWidth - startWidth;
        this.startHeight = startHeight;
        this.deltaHeight = endHeight - startHeight;
        this.startMarginBottom = startBottom;
        this.deltaMarginBottom = endBottom - startBottom;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
