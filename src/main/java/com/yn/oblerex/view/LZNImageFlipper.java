/*
 * Stacks up to four image views as a deck: the front card is full size and opaque, and each card
 * behind it is smaller, dimmer and shifted up. initImage loads the first three pictures and
 * arranges them. pushImage sends the front card off upward or downward, moves the others one step
 * forward, and loads the next picture into the freed back slot. imageViews is a ring indexed from
 * iCurrent, and enable blocks a new push until 800 ms after the last one started. Once every slot
 * is cleared, the listener's onImageGone is called.
 */
package com.yn.oblerex.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.utils.MediaUtils;

public class LZNImageFlipper extends RelativeLayout {
	private OnImageClickListener onCurrentImageClickListener = null;
	private RelativeLayout rlRoot;
	private Interpolator interpolator;
	
	private ImageView[] imageViews;
	/**
	 * Ring index of the front card; slot (iCurrent + i) % 4 holds the i-th card counted from the
	 * front.
	 */
	private int iCurrent;
	private boolean enable; // 是否允许再次切换图片
	
	/**
	 * Index 0 is the front card and index 3 the hidden back card; translationY is in dp, and its
	 * extra index 4 (100) is where a card ends up when pushed down.
	 */
	private float[] scale = { 1.0f, 0.87f, 0.75f, 0.63f };
	private float[] alpha = { 1.0f, 0.4f, 0.2f, 0.01f };
	private int[] translationY = { 0, -40, -70, -100, 100 };

	public enum Direction {
		Up, Down
	}

	public enum AnimType {
		CurrentUp, CurrentDown, Secondary, Third, Forth
	}

	public LZNImageFlipper(Context context) {
		super(context);
		initView();
	}

	public LZNImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LZNImageFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		enable = false;
		// A slot set to null means that card is retired; the loops and animateImageView skip null
		// slots.
		imageViews = new ImageView[4];

		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_lzn_image_flipper, this);

		imageViews[0] = (ImageView) this.findViewById(R.id.iv_1);
		imageViews[1] = (ImageView) this.findViewById(R.id.iv_2);
		imageViews[2] = (ImageView) this.findViewById(R.id.iv_3);
		imageViews[3] = (ImageView) this.findViewById(R.id.iv_4);
		rlRoot = (RelativeLayout) this.findViewById(R.id.rl_root);

		interpolator = new DecelerateInterpolator(0.5f);
	}

	public synchronized void initImage(String url1, String url2, String url3) {
		if (url1 != null) {
			Picasso.with(getContext())
			.load(url1)
			.placeholder(android.R.color.white)
			.into(imageViews[0], new Callback() {
				@Override
				public void onSuccess() {
					// Only the front image reports its load, through onFirstImageComplete.
					if (onCurrentImageClickListener != null) {
						onCurrentImageClickListener.onFirstImageComplete();
					}
				}
				@Override
				public void onError() {										
				}							
			});
		} else {
			rlRoot.removeView(imageViews[0]);
		}

		if (url2 != null) {
			Picasso.with(getContext())
			.load(url2)
			.placeholder(android.R.color.white)
			.into(imageViews[1]);
		} else {
			rlRoot.removeView(imageViews[1]);
		}

		if (url3 != null) {
			Picasso.with(getContext()).load(url3).placeholder(android.R.color.white).into(imageViews[2]);
		} else {
			rlRoot.removeView(imageViews[2]);
		}

		iCurrent = 0;

		// The fourth view gets no picture here; it starts as the hidden back card and receives the
		// first URL given to pushImage.
		for (int i = 0; i < 4; ++i) {
			if (imageViews[i] == null)
				continue;
			
			imageViews[i].setScaleX(scale[i]);
			imageViews[i].setScaleY(scale[i]);
			// Offsets are converted from dp; for example, index 1 sets the second card 40 dp
			// higher.
			imageViews[i].setTranslationY(MediaUtils.dpToPx(getContext(),translationY[i]));
			imageViews[i].setAlpha(alpha[i]);
			imageViews[i].setDrawingCacheEnabled(true); // 支持获取Bitmap
		}

		resetClickListener();

		enable = true;
	}

	public synchronized void pushImage(Direction direction, String url, boolean lastOne) {
		// While enable is false the call returns with no effect, so a push before initImage or
		// during the animation window is dropped.
		if (!enable) {
			return;
		}

		enable = false;

		// ivShow records the deck from front to back before iCurrent moves; with iCurrent 3 it
		// holds slots 3, 0, 1 and 2.
		final ImageView[] ivShow = new ImageView[4];
		for (int i = 0; i < 4; ++i) {
			ivShow[i] = imageViews[(iCurrent + i) % 4];
		}

		boolean revival = true;
		// On the last image or a null URL, the front slot is cleared for good. revival=false makes
		// the leaving view be removed rather than recycled to the back. The back card gets no new
		// picture, so it is retired too.
		if (url != null && !lastOne) {
			Picasso.with(getContext())
			.load(url)
			.placeholder(android.R.color.white)
			.into(ivShow[3]);
		} else {
			imageViews[iCurrent] = null;
			revival = false;
			rlRoot.removeView(ivShow[3]);
			imageViews[(iCurrent + 3) % 4] = null;
			ivShow[3] = null;
		}
		// The front moves on by one slot, so the old second card, ivShow[1], becomes the front.
		iCurrent = (iCurrent + 1) % 4;

		resetClickListener();

		if (direction == Direction.Up) {
			animateImageView(ivShow[0], AnimType.CurrentUp, revival);
		} else {
			animateImageView(ivShow[0], AnimType.CurrentDown, revival);
		}
		// Each remaining card animates one step forward; the Third and Forth steps start 150 ms
		// and 300 ms later.
		animateImageView(ivShow[1], AnimType.Secondary, revival);
		animateImageView(ivShow[2], AnimType.Third, revival);
		animateImageView(ivShow[3], AnimType.Forth, revival);

		// 显示动画结束, 重新允许切换图片
		postDelayed(new Runnable() {
			@Override
			public void run() {
				enable = true;
			}
		}, 800);
	}

	public synchronized boolean isEnable() {
		return enable;
	}

	public interface OnImageClickListener {
		void onCurrentImageClick();
		void onImageGone();
		void onFirstImageComplete();
	}

	public void setOnCurrentImageClickListener(OnImageClickListener listener) {
		onCurrentImageClickListener = listener;
	}

	public Bitmap getCurrentImage() {
		// Returns the drawing cache of the front card, which initImage enabled; the front slot
		// must still hold a view.
		return imageViews[iCurrent].getDrawingCache();
	}

	private void animateImageView(ImageView iv, AnimType animType, boolean revival) {
		if (iv == null)
			return;
		
		switch (animType) {
		case CurrentUp:

			// The leaving card fades to the back-card alpha while moving 100 dp up; its listener
			// then sends it to the bottom of the z-order or removes it.
			iv.animate()
					.alpha(alpha[3])
					.translationY(MediaUtils.dpToPx(getContext(),translationY[3]))
					.setListener(
							new ViewFreshAnimatorListener(iv, rlRoot, revival))
					.setInterpolator(interpolator).setDuration(500).start();

			break;
		case CurrentDown:

			// Same as CurrentUp, except the card leaves 100 dp downward using translationY[4].
			iv.animate()
					.alpha(alpha[3])
					.translationY(MediaUtils.dpToPx(getContext(),translationY[4]))
					.setListener(
							new ViewFreshAnimatorListener(iv, rlRoot, revival))
					.setInterpolator(interpolator).setDuration(500).start();

			break;
		case Secondary:
			iv.animate().scaleX(scale[0]).scaleY(scale[0]).alpha(alpha[0])
					.translationY(MediaUtils.dpToPx(getContext(),translationY[0]))
					.setInterpolator(interpolator).setDuration(500).start();
			break;
		case Third:
			iv.animate().scaleX(scale[1]).scaleY(scale[1]).alpha(alpha[1])
					.translationY(MediaUtils.dpToPx(getContext(),translationY[1]))
					.setInterpolator(interpolator).setDuration(500)
					.setStartDelay(150).start();
			break;
		case Forth:

			// The back card is first snapped to the hidden position, because a recycled view still
			// carries the leaving card's offset and alpha; it then grows into the third position.
			iv.setScaleX(scale[3]);
			iv.setScaleY(scale[3]);
			iv.setTranslationY(MediaUtils.dpToPx(getContext(),translationY[3]));
			iv.setAlpha(alpha[3]);
			iv.setVisibility(View.VISIBLE);
			iv.animate().scaleX(scale[2]).scaleY(scale[2]).alpha(alpha[2])
					.translationY(MediaUtils.dpToPx(getContext(),translationY[2]))
					.setInterpolator(interpolator).setDuration(500)
					.setStartDelay(300).start();
			break;
		}
	}

	/**
	 * Every card forwards a click to onCurrentImageClick.
	 */
	private void resetClickListener() {
		for (int i = 0; i < 4; ++i) {
			if (imageViews[i] == null)
				continue;
			
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCurrentImageClickListener != null) {
						onCurrentImageClickListener.onCurrentImageClick();
					}
				}
			});
		}
	}

	/**
	 * Ends the leaving card's exit: the view is removed and, when revival is set, added again at
	 * index 0, so it draws behind the others and serves as the next back card.
	 */
	private class ViewFreshAnimatorListener implements Animator.AnimatorListener {

		private View v;
		private RelativeLayout rl;
		private boolean revival;

		protected ViewFreshAnimatorListener(View v, RelativeLayout rl,
				boolean revival) {
			this.rl = rl;
			this.v = v;
			this.revival = revival;
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Clearing the listener stops later animations on this view, run when it is the back
			// card, from calling this method again.
			v.animate().setListener(null);
			rl.removeView(v);
			if (revival) {
				rl.addView(v, 0);
			}
			
			// onImageGone fires only once every slot is null.
			if (isImageViewAllNull()) {
				if (onCurrentImageClickListener != null) {
					onCurrentImageClickListener.onImageGone();
				}
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}
	
	private boolean isImageViewAllNull() {
		for (int i = 0; i < 4; ++i) {
			if (imageViews[i] != null)
				return false;
		}
		
		return true;
	}
}
