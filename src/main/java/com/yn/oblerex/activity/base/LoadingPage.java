package com.yn.oblerex.activity.base;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public class LoadingPage extends LoadingAnim {

	private static final int DURATION_SHOW = 300;

	/**
	 * Fades a view in or out over DURATION_SHOW ms. When hiding, the view only becomes GONE after
	 * the fade-out has finished.
	 */
	private void showOrHideGradually(final View targetView, boolean isShow) {
		if (isShow) {
			targetView.setVisibility(View.VISIBLE);
			// Alpha is reset to 0 first, so the fade-in always starts from transparent even if the
			// view was left fully opaque.
			targetView.setAlpha(0);
			targetView.animate().alpha(1).setDuration(DURATION_SHOW).start();
		} else {
			targetView.animate().alpha(0).setDuration(DURATION_SHOW).setListener(new Animator.AnimatorListener() {
				@Override public void onAnimationStart(Animator animation) {

				}
				@Override public void onAnimationEnd(Animator animation) {
					targetView.setVisibility(View.GONE);
					// The view keeps one animator, and a listener set on it stays attached. It is
					// cleared here so a later fade on the same view does not also end by setting
					// it GONE.
					targetView.animate().setListener(null);
				}
				@Override public void onAnimationCancel(Animator animation) {

				}
				@Override public void onAnimationRepeat(Animator animation) {

				}
			}).start();
		}
	}

	/**
	 * Stops the loading animation, hides the target view and shows the other views.
	 * @param targetView the view to hide (GONE)
	 * @param otherTargetView other views to show, especially the loading view
	 */
	public synchronized void hide(@NonNull View targetView, @NonNull View... otherTargetView) {
		super.stopAnim();


		showOrHideImmediately(targetView, false);
		for (View view : otherTargetView) {
			showOrHideImmediately(view, true);
		}
	}


	/**
	 * Starts the loading animation, shows the target view and hides the other views.
	 * @param targetView the view to show
	 * @param otherTargetView other views to hide (GONE)
	 */
	public synchronized void show(Context context, @NonNull View targetView, @NonNull View... otherTargetView) {
		// This is the reverse of hide: the target view becomes VISIBLE and every other view
		// becomes GONE.
		super.startAnim(context, targetView);

		showOrHideImmediately(targetView, true);
		for (View view : otherTargetView) {
			showOrHideImmediately(view, false);
		}
	}

	protected void showOrHideImmediately(View targetView, boolean show) {
		targetView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

}
