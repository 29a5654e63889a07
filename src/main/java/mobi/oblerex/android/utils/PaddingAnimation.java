/*
 * Animates a view's four padding values linearly over the animation's run. setParams stores each
 * side's start value and its distance to the end value. On each frame, applyTransformation adds
 * the interpolated fraction of that distance and sets the resulting padding on the view.
 */
package mobi.oblerex.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PaddingAnimation extends Animation {
	private View view;

	private int startPaddingLeft;
	private int startPaddingTop;
	private int startPaddingRight;
	private int startPaddingBottom;

	/**
	 * Each delta is end minus start and may be negative to shrink padding. If setParams is never
	 * called, every field stays 0 and each frame sets zero padding.
	 */
	private int deltaPaddingLeft;
	private int deltaPaddingTop;
	private int deltaPaddingRight;
	private int deltaPaddingBottom;

	public PaddingAnimation(View v) {
		this.view = v;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		// The int cast truncates: with start 0 and end 100, an interpolatedTime of 0.333 gives 33.
		int nowPaddingLeft = (int) (startPaddingLeft + deltaPaddingLeft
				* interpolatedTime);
		int nowPaddingRight = (int) (startPaddingRight + deltaPaddingRight
				* interpolatedTime);
		int nowPaddingTop = (int) (startPaddingTop + deltaPaddingTop
				* interpolatedTime);
		int nowPaddingBottom = (int) (startPaddingBottom + deltaPaddingBottom
				* interpolatedTime);
		this.view.setPadding(nowPaddingLeft, nowPaddingTop, nowPaddingRight,
				nowPaddingBottom);
		// Requests a layout pass so the new padding is measured on this frame.
		this.view.requestLayout();
	}

	public void setParams(int startLeft, int endLeft, int startTop,
			int endTop, int startRight, int endRight, int startBottom,
			int endBottom) {
		this.startPaddingLeft = startLeft;
		this.deltaPaddingLeft = endLeft - startLeft;

		this.startPaddingTop = startTop;
		this.deltaPaddingTop = endTop - startTop;

		this.startPaddingRight = startRight;
		this.deltaPaddingRight = endRight - startRight;

		this.startPaddingBottom = startBottom;
		this.deltaPaddingBottom = endBottom - startBottom;
	}

	@Override
	public boolean willChangeBounds() {
		// Returning true tells the framework the animation changes layout bounds, which the
		// padding changes do.
		return true;
	}
}
