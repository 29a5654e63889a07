/*
 * Shows a loading dialog with an endlessly spinning image. show builds the dialog once and reuses
 * it, resume restarts the spin while the dialog is visible, and dismiss hides it.
 */
package com.yn.oblerex.core;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.yn.oblerex.R;

/**
 * 自定义加载对话框
 */
public class LoadingDialog {
    private ImageView ivLoadingCircle;
    private Dialog dlg;

    public LoadingDialog() {

    }

    /**
     * 显示Dialog
     *
     * @param context
     */
    public void show(Context context) {
        // The dialog is bound to the Context of the first show call; later calls with other
        // contexts reuse it.
        if (null == dlg) {
            dlg = new Dialog(context, R.style.MyDialog);
            dlg.setContentView(R.layout.view_progress_dialog);
            ivLoadingCircle = (ImageView) dlg.findViewById(R.id.iv_loading_circle);
        }
        if (null != ivLoadingCircle) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);
            animation.setRepeatCount(Animation.INFINITE);
            ivLoadingCircle.startAnimation(animation);
        }
        dlg.show();
    }

    public void resume(Context context) {
        // Does nothing before the first show or while the dialog is hidden.
        if (null != ivLoadingCircle && dlg.isShowing()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);
            animation.setRepeatCount(Animation.INFINITE);
            ivLoadingCircle.startAnimation(animation);
        }
    }

    public void dismiss() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

}
