/*
 * Builds and shows a bottom share sheet as a PopupWindow over the given activity, dimming the
 * activity window while it is open. Each button calls the matching OnShareListener method when a
 * listener is set. All buttons except the link button then dismiss the sheet, and dismissal
 * restores full window opacity. isShowing reports on the window created by the latest showShare
 * call.
 */
package com.yn.oblerex.core;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yn.oblerex.R;

/**
 * 分享统一封装
 */
public class Share {

    /**
     * The activity whose inflater builds the sheet and whose window is dimmed; it is held for this
     * object's lifetime.
     */
    private Activity context;
    private PopupWindow shareWindow;
    private OnShareListener listener;

    public Share(Activity context, OnShareListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 显示分享
     */
    public void showShare(View rootView) {
        // Each call inflates a new layout and creates a new PopupWindow, replacing the previous
        // reference in shareWindow.
        LayoutInflater inflater = context.getLayoutInflater();

        View actionView = inflater.inflate(R.layout.layout_popupshare, null);
        if (actionView != null) {
            shareWindow = new PopupWindow(actionView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // ARGB value: black with alpha 0xb0, about 69% opaque.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            shareWindow.setBackgroundDrawable(dw);
            final WindowManager.LayoutParams params = context.getWindow().getAttributes();
            // The activity window drops to 70% opacity while the sheet is up. The dismiss listener
            // reuses the same params object to set it back to 1.
            params.alpha = 0.7f;
            context.getWindow().setAttributes(params);
            shareWindow.setFocusable(true);
            shareWindow.setAnimationStyle(R.style.AnimBottom);
            // popupwindow消失的时候调用的回调函数
            shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1f;
                    context.getWindow().setAttributes(params);
                }
            });

            // A newly created window is not yet showing, so it is shown anchored to the bottom of
            // rootView's window.
            if (shareWindow.isShowing()) {
                shareWindow.dismiss();
            } else {
                shareWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }

            // Listeners are attached after the sheet is shown. These views must exist in
            // layout_popupshare, or the setOnClickListener calls throw NullPointerException.
            TextView tvClose = (TextView) actionView.findViewById(R.id.tv_close);
            TextView btnShareWechat = (TextView) actionView.findViewById(R.id.btn_share_wechat);
            TextView btnShareWechatmoment = (TextView) actionView.findViewById(R.id.btn_share_wechatmoment);
            TextView btnShareWeibo = (TextView) actionView.findViewById(R.id.btn_share_weibo);
            TextView btnShareQQ = (TextView) actionView.findViewById(R.id.btn_share_qq);
            TextView btnShareLink = (TextView) actionView.findViewById(R.id.btn_share_link);

            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareWindow.isShowing()) {
                        shareWindow.dismiss(); // 隐藏动画窗口
                    }
                    shareWindow.dismiss();
                }
            });
            btnShareWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onShareWechat();
                    }
                    shareWindow.dismiss();
                }
            });
            btnShareWechatmoment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onShareWechatMoment();
                    }
                    shareWindow.dismiss();
                }
            });
            btnShareWeibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onShareWeibo();
                    }
                    shareWindow.dismiss();
                }
            });
            btnShareQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onShareQQ();
                    }
                    shareWindow.dismiss();
                }
            });
            btnShareLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other buttons, the link button leaves the sheet open after
                    // notifying the listener.
                    if (null != listener) {
                        listener.onShareLink();
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        // False before the first showShare call, since shareWindow is still null.
        return shareWindow != null && shareWindow.isShowing();
    }

    public interface OnShareListener {
        void onShareWechat();

        void onShareWechatMoment();

        void onShareWeibo();

        void onShareQQ();

        void onShareLink();
    }
}
