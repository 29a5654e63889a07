/*
 * Animates a view's four RelativeLayout margins linearly from start to end values, while its width
 * and height stay FILL_PARENT. setParams must be called before the animation starts. It stores
 * each start value and the difference to its end, and applyTransformation rebuilds layout params
 * from them on every frame.
 */
package mobi.oblerex.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class VoteAnimation extends Animation {
	private int startMarginLeft, deltaMarginLeft;
	private int startMarginRight, deltaMarginRight;
	private int startMarginTop, deltaMarginTop;
	private int startMarginBottom, deltaMarginBottom;

	private View view;

	public VoteAnimation(View v) {
		view = v;
	}

	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Each margin is start plus delta times the interpolated fraction, truncated to int; for
		// example, start 0, end 100 and time 0.25 give 25.
		int nowMarginLeft = (int) (startMarginLeft + deltaMarginLeft * interpolatedTime);
    	int nowMarginRight = (int) (startMarginRight + deltaMarginRight * interpolatedTime);
    	int nowMarginTop = (int) (startMarginTop + deltaMarginTop * interpolatedTime);
    	int nowMarginBottom = (int) (startMarginBottom + deltaMarginBottom * interpolatedTime);
		
		// A new params object each frame drops any rules the view's old params had, leaving only
		// the full-parent size and these margins.
		RelativeLayout.LayoutParams lp=new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(nowMarginLeft, nowMarginTop, nowMarginRight, nowMarginBottom);
    	view.setLayoutParams(lp);
    	view.requestLayout();
    }

	/**
	 * The arguments come in left, top, right, bottom order, but setMargins in applyTransformation
	 * takes them as left, top, right, bottom from separate fields, so each pair must match its
	 * side.
	 */
	public void setParams(int startLeft, int endLeft, int startTop, int endTop, int startRight, int endRight, int startBottom, int endBottom) {
        this.startMarginLeft = startLeft;
        this.deltaMarginLeft = endLeft - startLeft;
        this.startMarginTop = startTop;
        this.deltaMarginTop = endTop - startTop;
        this.startMarginRight = startRight;
        this.deltaMarginRight = endRight - startRight;
        this.startMarginBottom = startBottom;
        this.deltaMarginBottom = endBottom - startBottom;
    }

    /**
     * Returning true tells the framework the view's bounds change during the animation.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
