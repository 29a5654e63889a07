package com.yn.oblerex.subscriber;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.net.MyNetReq;

import rx.functions.Action1;

/**
 * For doOnNext on the main thread: when a request did not get through (errCode not 0) it closes
 * the loading dialog, if any, and shows request_error[errCode] on its screen.
 */
public class RequestErrorHandler implements Action1<MyNetReq.Response> {

    private OldBaseActivity activity;
    private OldBaseFragment fragment;
    private final LoadingDialog dialog;

    public RequestErrorHandler(OldBaseActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public RequestErrorHandler(OldBaseFragment fragment, LoadingDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void call(MyNetReq.Response response) {
        if (response.errCode != 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (activity != null) {
                activity.showToast(activity.getResources().getStringArray(R.array.request_error)[response.errCode]);
            } else {
                fragment.showToast(fragment.getResources().getStringArray(R.array.request_error)[response.errCode]);
            }
        }
    }
}
