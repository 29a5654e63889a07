/*
 * Shows up to four images as a stacked deck: the front card is full size, and each card behind it
 * is smaller, fainter and higher. initImage loads the first three pictures, places all four cards
 * in their starting slots and enables input. Each pushImage call sends the front card off up or
 * down, moves the others one slot forward and loads the next picture into the card at the back of
 * the stack. iCurrent marks the array index of the front card, so a card's slot is its index minus
 * iCurrent, modulo 4. When no picture is left, cards are set to null, and onImageGone fires once
 * every entry is null.
 */
package com.yn.oblerex.widget;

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
import com.yn.oblerex.utils.ImageUtils;

public class LZNImageFlipper extends RelativeLayout {

    /**
     * Entries keep their index for the life of the view; a null entry is a card retired from the
     * deck.
     */
    private ImageView[] imageViews;
    private int iCurrent;
    /**
     * The scale and alpha arrays are indexed by slot, 0 for the front and 3 for the back.
     * translationY is in dp, and its fifth value is used only when the front card leaves downward.
     */
    private float[] scale = new float[]{1f, 0.87f, 0.75f, 0.63f};
    private float[] alpha = new float[]{1f, 0.4f, 0.2f, 0.01f};
    private int[] translationY = new int[]{0, -40, -70, -100, 100};
    private Interpolator interpolator;
    private RelativeLayout rlRoot;
    private OnImageClickListener onCurrentImageClickListener = null;

    /**
     * False until initImage finishes, and for 800 ms after each push, so pushes made during an
     * animation are dropped.
     */
    private boolean enable;

    public LZNImageFlipper(Context context) {
        super(context);
        initView();
    }

    public LZNImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LZNImageFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        enable = false;
        imageViews = new ImageView[4];
        // The layout must contain iv_1 to iv_4 and rl_root, and their order here sets the starting
        // slots.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lzn_image_flipper, this);
        imageViews[0] = (ImageView) findViewById(R.id.iv_1);
        imageViews[1] = (ImageView) findViewById(R.id.iv_2);
        imageViews[2] = (ImageView) findViewById(R.id.iv_3);
        imageViews[3] = (ImageView) findViewById(R.id.iv_4);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        interpolator = new DecelerateInterpolator(0.5f);
    }

    public synchronized void initImage(String image0, String image1, String image2) {
        if (image0 != null) {
            // Only the first picture reports completion to the listener, and only on success.
            Picasso.with(getContext()).load(image0).placeholder(android.R.color.white).into(imageViews[0], new Callback() {
                @Override
                public void onSuccess() {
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
        if (image1 != null) {
            Picasso.with(getContext()).load(image1).placeholder(android.R.color.white).into(imageViews[1]);
        } else {
            rlRoot.removeView(imageViews[1]);
        }
        if (image2 != null) {
            Picasso.with(getContext()).load(image2).placeholder(android.R.color.white).into(imageViews[2]);
        } else {
            rlRoot.removeView(imageViews[2]);
        }
        // Resets the front to index 0, so the card at index i takes slot i: for example, index 2
        // gets scale 0.75, alpha 0.2 and a -70 dp offset.
        iCurrent = 0;
        for (int i = 0; i < 4; i++) {
            if (imageViews[i] != null) {
                imageViews[i].setScaleX(scale[i]);
                imageViews[i].setScaleY(scale[i]);
                imageViews[i].setTranslationY(ImageUtils.dip2px(getContext(), translationY[i]));
                imageViews[i].setAlpha(alpha[i]);
                // getCurrentImage reads this cache.
                imageViews[i].setDrawingCacheEnabled(true);
            }
        }
        resetClickListener();
        this.enable = true;
    }


    public synchronized void pushImage(Direction direction, String pic, boolean isLoadFinish) {
        if (enable) {
            this.enable = false;

            ImageView[] ivShow = new ImageView[4];

            for (int i = 0; i < 4; i++) {
                // Lists the cards from front to back. With iCurrent = 2, ivShow holds indices 2,
                // 3, 0 and 1.
                ivShow[i] = imageViews[(iCurrent + i) % 4];
            }

            boolean hasNextImage = true;

            //TODO 不一定有下一张
            if (pic != null && !isLoadFinish) {
                // The back card is about to move up to the third slot, so the new picture goes
                // into it.
                Picasso.with(getContext()).load(pic).placeholder(android.R.color.white).into(ivShow[3]);
            } else {
                // With no further picture, the leaving slot is nulled. It is then skipped by later
                // rotations and not put back in the layout, and once all four are null onImageGone
                // fires. The back card is retired the same way, since it gets no new picture.
                imageViews[iCurrent] = null;
                hasNextImage = false;
                rlRoot.removeView(ivShow[3]);
                imageViews[(iCurrent + 3) % 4] = null;
                ivShow[3] = null;
            }

            // The next card becomes the front, and the index wraps from 3 back to 0.
            iCurrent = (iCurrent + 1) % 4;

            resetClickListener();
            if (direction == Direction.Up) {
                animateImageView(ivShow[0], AnimType.CurrentUp, hasNextImage);
            } else {
                animateImageView(ivShow[0], AnimType.CurrentDown, hasNextImage);
            }
            // The three cards behind the front card move forward one slot each, starting 0, 150
            // and 300 ms in, for 500 ms each. The last one ends at 800 ms, which the re-enable
            // delay below matches.
            animateImageView(ivShow[1], AnimType.Secondary, hasNextImage);
            animateImageView(ivShow[2], AnimType.Third, hasNextImage);
            animateImageView(ivShow[3], AnimType.Forth, hasNextImage);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LZNImageFlipper.this.enable = true;
                }
            }, 800);
        }
    }

    public synchronized boolean isEnable() {
        return enable;
    }

    public void setOnCurrentImageClickListener(OnImageClickListener listener) {
        onCurrentImageClickListener = listener;
    }

    public Bitmap getCurrentImage() {
        // Returns the cache of whichever card is now in front.
        return imageViews[iCurrent].getDrawingCache();
    }

    private void animateImageView(ImageView iv, AnimType animType, boolean hasNextImage) {
        if (iv != null) {
            switch (animType) {
                case CurrentDown:
                    // The leaving card fades out and slides down 100 dp at full scale. Its
                    // listener then moves it to the back of the layout, or drops it.
                    iv.animate().alpha(alpha[3]).translationY(ImageUtils.dip2px(getContext(), translationY[4]))
                            .setListener(new ViewFreshAnimatorListener(iv, rlRoot, hasNextImage))
                            .setInterpolator(interpolator).setDuration(500).start();
                    break;
                case CurrentUp:
                    iv.animate().alpha(alpha[3]).translationY(ImageUtils.dip2px(getContext(), translationY[3]))
                            .setListener(new ViewFreshAnimatorListener(iv, rlRoot, hasNextImage))
                            .setInterpolator(interpolator).setDuration(500).start();
                    break;
                case Secondary:
                    iv.animate().scaleX(scale[0]).scaleY(scale[0]).alpha(alpha[0]).translationY(ImageUtils.dip2px(getContext(), translationY[0]))
                            .setInterpolator(interpolator).setDuration(500).start();
                    break;
                case Third:
                    iv.animate().scaleX(scale[1]).scaleY(scale[1]).alpha(alpha[1]).translationY(ImageUtils.dip2px(getContext(), translationY[1]))
                            .setInterpolator(interpolator).setDuration(500).setStartDelay(150).start();
                    break;
                case Forth:
                    // The card is first snapped to the back slot's look, because it may still
                    // carry the full-scale, faded state it left with. Then it animates into the
                    // third slot.
                    iv.setScaleX(scale[3]);
                    iv.setScaleY(scale[3]);
                    iv.setTranslationY(ImageUtils.dip2px(getContext(), translationY[3]));
                    iv.setAlpha(alpha[3]);
                    iv.setVisibility(View.VISIBLE);
                    iv.animate().scaleX(scale[2]).scaleY(scale[2]).alpha(alpha[2]).translationY(ImageUtils.dip2px(getContext(), translationY[2]))
                            .setInterpolator(interpolator).setDuration(500).setStartDelay(300).start();
                    break;
            }
        }
    }

    private void resetClickListener() {
        for (int i = 0; i < 4; i++) {
            if (imageViews[i] != null) {
                // Every remaining card gets the same handler, so a click on any card reports
                // onCurrentImageClick.
                imageViews[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCurrentImageClickListener != null) {
                            onCurrentImageClickListener.onCurrentImageClick();
                        }
                    }
                });
            }
        }
    }

    private boolean isImageViewAllNull() {
        for (int i = 0; i < 4; i++) {
            if (imageViews[i] != null) {
                return false;
            }
        }
        return true;
    }

    public enum Direction {
        Up, Down
    }

    public enum AnimType {
        CurrentUp, CurrentDown, Secondary, Third, Forth
    }

    public interface OnImageClickListener {
        void onCurrentImageClick();

        void onFirstImageComplete();

        void onImageGone();
    }


    /**
     * Runs once the front card's exit animation ends. It either puts the card back at the bottom
     * of the layout as the new back card or leaves it out for good.
     */
    private class ViewFreshAnimatorListener implements Animator.AnimatorListener {
        private View v;
        private RelativeLayout rl;
        private boolean hasNextImage;

        protected ViewFreshAnimatorListener(View v, RelativeLayout rl, boolean hasNextImage) {
            this.rl = rl;
            this.v = v;
            this.hasNextImage = hasNextImage;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A view reuses its ViewPropertyAnimator, so the listener would otherwise stay
            // attached and fire again at the end of the card's later slot moves.
            v.animate().setListener(null);
            rl.removeView(v);
            if (hasNextImage) {
                // Index 0 draws first, so the card goes behind all the others.
                rl.addView(v, 0);
            }
            // Checked after each exit, so the callback comes after the last card has left.
            if (isImageViewAllNull() && onCurrentImageClickListener != null) {
                onCurrentImageClickListener.onImageGone();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
