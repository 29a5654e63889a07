package com.yn.oblerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yn.oblerex.view.keyboard.SoftKeyboardListener;

/**
 * LinearLayout that tells when the soft keyboard opens or closes, seen as its own height shrinking
 * or growing by more than a quarter of the screen (the window resizes for the keyboard).
 */
public class SoftListenLinearLayout extends LinearLayout {

    private SoftKeyboardListener listener;

    public SoftListenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > threshold) {
            listener.onSoftKeyboardShow();
        } else if (h - oldh > threshold) {
            listener.onSoftKeyboardHide();
        }
    }

    public void setOnSoftKeyboardListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }
}
