/*
 * Wraps one lazily built Dialog showing the progress layout and runs LoadingAnim inside it. The
 * dialog is built on the first show and reused for every later show and dismiss. The view field
 * marks whether the animation was started and not yet stopped; show sets it, dismiss clears it,
 * and resume checks it. All three methods are synchronized on the instance.
 */
package com.yn.oblerex.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.yn.oblerex.R;

public class LoadingDialog {

    private Dialog dlg;
    private View view;
    private LoadingAnim loadingAnim = new LoadingAnim();

    public synchronized void show(Context context) {
        if (dlg == null) {
            // The dialog is tied to the context of the first show; later calls with another
            // context reuse it.
            dlg = new Dialog(context, R.style.MyDialog);
            dlg.setContentView(R.layout.view_progress_dialog);

        }
        // Looked up again on every show, because dismiss clears it to mark the animation as
        // stopped.
        view = dlg.findViewById(R.id.layout_loading);
        loadingAnim.startAnim(context, view);
        if (!dlg.isShowing()) {
            dlg.show();
        }
    }

    /**
     * Stops the animation, which recycles its bitmaps, and hides the dialog if it is showing.
     */
    public synchronized void dismiss() {
        if (dlg != null) {
            if (view != null) {
                loadingAnim.stopAnim();
                view = null;
            }
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }
    }

    public synchronized void resume(Context context) {
        // Restarts the animation only while the dialog is showing and has not been dismissed.
        if (dlg != null && dlg.isShowing()&&view != null) {
            loadingAnim.startAnim(context, view);
        }
    }

}
