/*
 * Shows a bottom popup of share choices for one item described by the data map and dims the host
 * activity while it is open. The WeChat, WeChat Moments and Weibo buttons call shareTo, which
 * fills a ShareSDK OnekeyShare from the same map and fixes its target platform, while the link
 * button copies the item's url to the clipboard. The window's alpha is lowered when the popup
 * appears and restored by its dismiss listener.
 */
package mobi.oblerex.android.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.alipay.share.Alipay;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import mobi.oblerex.android.R;

public class Share {

    /**
     * Read by key: "title", "url", "desc", "coverUrl" and "comment".
     */
    HashMap<String, String> data;
    /**
     * Must be a BaseActivity, because the copy-link handler casts it to show its toast.
     */
    Activity context;

    public Share(Activity context, HashMap<String, String> data) {
        this.context = context;
        this.data = data;
    }

    public void showShare(View view_current) {
        final PopupWindow shareWindow;
        ViewGroup menuView = null;
        menuView = (ViewGroup) context.getLayoutInflater().inflate(R.layout.layout_popupshare, null);

        if (menuView != null) {
            shareWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 0xb0000000 is black with alpha 0xb0, about 69% opaque, behind the menu.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            shareWindow.setBackgroundDrawable(dw);
            // 弹出时调暗背景
            final WindowManager.LayoutParams params = context.getWindow().getAttributes();
            params.alpha = 0.7f;
            context.getWindow().setAttributes(params);

            // Focusable with a background drawable lets the popup take key events and close on
            // back press or an outside touch.
            shareWindow.setFocusable(true);
            //设置popwindow出现和消失动画
            shareWindow.setAnimationStyle(R.style.AnimBottom);
            shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1f;
                    context.getWindow().setAttributes(params);
                }
            });

            if (shareWindow.isShowing()) {
                shareWindow.dismiss();

            } else {
                shareWindow.showAtLocation(view_current, Gravity.BOTTOM, 0, 0);
            }

            // These lookups run on the UI thread right after showing, so listeners are in place
            // before any tap is handled.
            final TextView tv_close = (TextView) menuView.findViewById(R.id.tv_close);
            final TextView btn_share_wechat = (TextView) menuView.findViewById(R.id.btn_share_wechat);
            final TextView btn_share_wechatmoment = (TextView) menuView.findViewById(R.id.btn_share_wechatmoment);
            final TextView btn_share_weibo = (TextView) menuView.findViewById(R.id.btn_share_weibo);
            final TextView btn_share_link = (TextView) menuView.findViewById(R.id.btn_share_link);


            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shareWindow.isShowing()) {
                        shareWindow.dismiss();
                    }
                }
            });
            btn_share_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo("wechat");
                }
            });

            btn_share_wechatmoment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo("wechatmoment");
                }
            });

            btn_share_weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo("weibo");
                }
            });

            btn_share_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the content-package clipboard, available from API 11, and falls back to
                    // the older text-package clipboard if that class cannot be loaded.
                    try {

                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData textCd = ClipData.newPlainText("购买链接", data.get("url"));

                        cmb.setPrimaryClip(textCd);

                    } catch (NoClassDefFoundError e) {

                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(data.get("url"));
                    }
                    ((BaseActivity)context).showToast("已复制");

                }
            });
        }
    }

    /**
     * The type picks the platform; "taobao" maps to Alipay though no button here passes it, and an
     * unmatched type leaves the platform unset.
     */
    private void shareTo(String type) {
        {
            // The SDK is initialised on every share call rather than once.
            ShareSDK.initSDK(context);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle(data.get("title"));
            // titleUrl是标题的网络链接
            oks.setTitleUrl(data.get("url"));
            // text是分享文本，微博附加链接
            oks.setText(data.get("desc"));
            if (TextUtils.equals(type, "weibo")) {
                // Weibo text joins desc and url with no separator, so desc "abc" and url "u" give
                // "abcu".
                oks.setText(data.get("desc") + data.get("url"));
            }
            oks.setImageUrl(data.get("coverUrl"));

            oks.setUrl(data.get("url"));
            // comment是我对这条分享的评论
            oks.setComment(data.get("comment"));
            // site是分享此内容的网站名称
            oks.setSite(context.getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl(Constants.BASE_URL);

            if (TextUtils.equals(type, "wechat")) {
                oks.setPlatform(Wechat.NAME);
            } else if (TextUtils.equals(type, "wechatmoment")) {
                oks.setPlatform(WechatMoments.NAME);
            } else if (TextUtils.equals(type, "weibo")) {
                oks.setPlatform(SinaWeibo.NAME);
            } else if (TextUtils.equals(type, "taobao")) {
                oks.setPlatform(Alipay.NAME);
            }
            // 启动分享GUI
            oks.show(context);
        }
    }
}
