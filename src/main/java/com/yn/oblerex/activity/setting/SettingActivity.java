/*
 * Drives the settings screen: initView attaches onClick to each row, and onClick sends each tap to
 * account security, the push-time picker, feedback, the share menu, the about page, cache clearing
 * or logout. The two network actions, logout and setPushTime, show the shared LoadingDialog, send
 * a MyNetReq request, take the result on the main thread and add their Subscription to the
 * inherited subscriptions collection. Share handlers record the chosen channel in currentShare,
 * which onActivityResult reads to decide whether to pass the result to the QQ SDK. The static
 * nested callbacks hold the activity through a WeakReference, and their result methods skip their
 * work once it has been collected.
 */
package com.yn.oblerex.activity.setting;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.base.Share;
import com.yn.oblerex.activity.bind.AccountSafeActivity;
import com.yn.oblerex.activity.main.NormalWebActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.net.OldCreditEvent;
import com.yn.oblerex.subscriber.RequestErrorHandler;
import com.yn.oblerex.thirdpart.WeiboConstants;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.utils.VersionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SettingActivity extends OldBaseActivity implements View.OnClickListener {
    /**
     * Single loading dialog shared by cache clearing, logout and setPushTime; each shows it before
     * starting and dismisses it in its completion or error path.
     */
    private LoadingDialog dialog;

    /**
     * Starts at 0 and is set to one of the SHARE_* codes by OnMyShareListener; only SHARE_QQ is
     * acted on, in onActivityResult. Both WeChat share paths store the same code, SHARE_WECHAT.
     */
    private int currentShare = 0;
    private final int SHARE_WEIBO = 11;
    private final int SHARE_WECHAT = 12;
    private final int SHARE_QQ = 13;

    /**
     * tvWeatherPushTime shows the user's current push time and is refreshed only after setPushTime
     * gets a success code from the server.
     */
    private TextView tvWeatherPushTime, tvCache;

    @Override
    public int bindLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public View bindView() {
        return null;
    }


    @Override
    public void initParams(Bundle params) {

        dialog = new LoadingDialog();

        setActionbarTitle(getResources().getString(R.string.setting));
    }


    @Override
    public void doBusiness(Context mContext) {
        // Creates the Weibo share API once and keeps it in the static WeiboConstants field, so
        // later screens reuse it. onShareWeibo dereferences this field without a null check, so it
        // relies on this step having run.
        if (WeiboConstants.mWeiboShareAPI == null) {
            WeiboConstants.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_WEIBO_APP_ID");
            WeiboConstants.mWeiboShareAPI.registerApp();
        }
    }

    @Override
    public void initView() {

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout ll_account_safe = (LinearLayout) findViewById(R.id.ll_account_safe);
        LinearLayout ll_weather_push_time = (LinearLayout) findViewById(R.id.ll_weather_push_time);
        tvWeatherPushTime = (TextView) findViewById(R.id.tv_weather_push_time);
        LinearLayout ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        TextView tvShare = (TextView) findViewById(R.id.tv_share);
        LinearLayout ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        LinearLayout ll_clear_cache = (LinearLayout) findViewById(R.id.rl_clear_cache);
        tvCache = (TextView) findViewById(R.id.tv_cache);
        TextView tvLogout = (TextView) findViewById(R.id.tv_logout);

        // Builds the label from the app's version name; for example, a version name of 2.3 shows
        // as "版本 v2.3".
        tvVersion.setText("版本 v" + VersionUtils.getVersionName(getContext()));

        // Shows the stored push time as is. showWeatherPushPickWindow later splits this same
        // string on ':' to preselect the picker.
        tvWeatherPushTime.setText(loginedUser.getPush_at());

        ll_account_safe.setOnClickListener(this);
        ll_weather_push_time.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        ll_clear_cache.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    @Override
    public void resume() {
        // Runs each time the screen resumes, so the feedback red dot is refreshed after the user
        // comes back from the feedback screen. The callback passes the count to showUnread.
        FeedbackAPI.getFeedbackUnreadCount(new MyUnreadCountCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a QQ share forwards the result. The Tencent SDK needs onActivityResultData to
        // deliver the outcome to a listener, and the new MyIUiListener handles that outcome here.
        if (currentShare == SHARE_QQ) {
            //返回结果。
            Tencent.onActivityResultData(requestCode, resultCode, data, new MyIUiListener(this));
        }

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:
                showLogoutDlg();
                break;
            case R.id.ll_account_safe:
                gotoAccountSafeActivity();
                break;
            case R.id.ll_weather_push_time:
                showWeatherPushPickWindow();
                break;
            case R.id.ll_feedback:
                // Requests the camera permission and then opens the feedback screen on the main
                // thread, whatever the grant result in aBoolean.
                new RxPermissions(this).request(Manifest.permission.CAMERA)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                FeedbackAPI.openFeedbackActivity();
                            }
                        });

                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.ll_about_us:
                // Opens the about page in NormalWebActivity, passing the page title and address as
                // the "title" and "url" extras.
                Intent intent = new Intent(getContext(), NormalWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "关于");
                bundle.putString("url", "https://www.vendor.example/about?contentOnly=1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_clear_cache:
                clearCache();
                break;
        }
    }

    /**
     * Shows the dialog before the background task starts. The task's onPostExecute shows the
     * success toast and dismisses the dialog through getDialog.
     */
    private void clearCache() {
        dialog.show(getContext());
        new AsynCleanCacheTask(this).execute();
    }

    /**
     * Deletes the image disk cache on a background thread. It holds the activity weakly so a
     * running task does not keep a closed screen in memory.
     */
    private static class AsynCleanCacheTask extends AsyncTask<Object, Object, Object> {
        private WeakReference<SettingActivity> settingWeakRef;

        AsynCleanCacheTask(SettingActivity activity) {
            settingWeakRef = new WeakReference<>(activity);
        }


        /**
         * delete all files in cache dir recursively
         */
        private void cleanDir(File dir) {
            // listFiles returns null when the path is not a readable directory, so the null check
            // ends the recursion safely. Only files are deleted and folders stay: with
            // cache/a/b.jpg and cache/c.jpg, both files go and the empty folder a remains.
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        cleanDir(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Clear the image disk cache folder

            File dir = new File(settingWeakRef.get().getCacheDir().getPath() + "/image_manager_disk_cache");

            // The folder is cleaned only if it exists and is a directory. A missing folder skips
            // the deletion, but onPostExecute still reports success.
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    cleanDir(dir);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onPostExecute runs on the main thread. The toast and dismissal happen only while the
            // activity is still reachable.
            if (settingWeakRef.get() != null) {
                settingWeakRef.get().showToast(settingWeakRef.get().getResources().getString(R.string.clean_cache_succeed));
                settingWeakRef.get().getDialog().dismiss();
            }
        }
    }

    /**
     * Listener for QQ shares, used by shareToQQ and by onActivityResult. On success it records a
     * credit share event tagged "qq"; on error it shows the share-failed toast; on cancel it does
     * nothing.
     */
    private static class MyIUiListener implements IUiListener {
        private WeakReference<SettingActivity> activityWeakRef;

        MyIUiListener(SettingActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onComplete(Object o) {
            if (activityWeakRef.get() != null) {
                OldCreditEvent.share(activityWeakRef.get(), AppConfig.webBaseUrl, "qq");
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (activityWeakRef.get() != null) {
                activityWeakRef.get().showToast(activityWeakRef.get().getResources().getString(R.string.share_fail));
            }
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Inner (non-static) class, so it can write currentShare and read pref directly. Each share
     * method sets currentShare, sends content carrying AppConfig.appUrl, then logs a social event
     * with the user's token, or "no login" when logged out, plus a page event.
     */
    private class OnMyShareListener implements Share.OnShareListener {

        @Override
        public void onShareLink() {
            // Uses the content ClipboardManager first. If that class is missing at runtime, a
            // NoClassDefFoundError switches to the older text ClipboardManager so the link is
            // still copied.
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("购买链接", AppConfig.appUrl);
                clipboard.setPrimaryClip(clipData);
            } catch (NoClassDefFoundError e) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(AppConfig.appUrl);
            }


            showToast(getResources().getString(R.string.have_copy));

            //友盟
            MobclickAgent.onEvent(getContext(), "SettingPage_Share_Link");

        }

        @Override
        public void onShareQQ() {
            // Set before shareToQQ so that when QQ returns, onActivityResult sees SHARE_QQ and
            // forwards the result to the SDK.
            currentShare = SHARE_QQ;

            Tencent mTencent = BaseApplication.getTencentAuth();
            final Bundle params = new Bundle();
            //分享类型
            params.putInt("req_type", 1);
            //分享的标题。
            params.putString("title", "邀请您体验有领App，懒有懒的帅法");
            //分享的消息摘要。
            params.putString("summary", "下载有领,躺着变帅");
            //这条分享消息被好友点击后的跳转URL。
            params.putString("targetUrl", AppConfig.appUrl);
            //来源应用名称。
            params.putString("appName", "有领");
            mTencent.shareToQQ(SettingActivity.this, params, new MyIUiListener(SettingActivity.this));

            //友盟
            String token;
            // Picks the identity for the analytics social event: the local token when logged in,
            // otherwise the literal "no login". The other share methods use the same rule.
            if (AppUtils.isLoggedIn(pref)) {
                token = AppUtils.getLocalToken(pref);
            } else {
                token = "no login";
            }
            UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, token);
            MobclickAgent.onSocialEvent(getContext(), umdata);

            MobclickAgent.onEvent(getContext(), "SettingPage_Share_QQ");

        }

        @Override
        public void onShareWechat() {
            currentShare = SHARE_WECHAT;

            IWXAPI mWxApi = BaseApplication.getWxApi();

            //初始化一个WXWebpageObject对象，填写分享的网页地址
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = AppConfig.appUrl;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "邀请您体验有领App，懒有懒的帅法";
            msg.description = "下载有领,躺着变帅";

            // Thumbnail is the launcher image encoded as JPEG at quality 100 into a byte array,
            // which the message carries as thumbData.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            msg.thumbData = baos.toByteArray();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Prefixing the transaction with the share kind keeps a chat share and a moments share
            // of the same URL apart.
            req.transaction = "shareWechat" + AppConfig.appUrl;
            req.message = msg;
            // WXSceneSession sends the page to a chat; onShareWechatMoment uses WXSceneTimeline
            // instead, which is the only difference between the two requests.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mWxApi.sendReq(req);

            //友盟
            String token;
            if (AppUtils.isLoggedIn(pref)) {
                token = AppUtils.getLocalToken(pref);
            } else {
                token = "no login";
            }
            UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, token);
            MobclickAgent.onSocialEvent(getContext(), umdata);

            MobclickAgent.onEvent(getContext(), "SettingPage_Share_Wechat");

        }

        @Override
        public void onShareWechatMoment() {
            // Stores the same code as a chat share. onActivityResult ignores SHARE_WECHAT, so
            // WeChat outcomes are not handled on this screen.
            currentShare = SHARE_WECHAT;

            IWXAPI mWxApi;
            mWxApi = BaseApplication.getWxApi();

            //初始化一个WXWebpageObject对象，填写分享的网页地址
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = AppConfig.appUrl;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "邀请您体验有领App，懒有懒的帅法";
            msg.description = "下载有领,躺着变帅";

            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            msg.thumbData = baos.toByteArray();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "shareWechatMoment" + AppConfig.appUrl;
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            mWxApi.sendReq(req);

            //友盟
            String token;
            if (AppUtils.isLoggedIn(pref)) {
                token = AppUtils.getLocalToken(pref);
            } else {
                token = "no login";
            }
            UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, token);
            MobclickAgent.onSocialEvent(getContext(), umdata);

            MobclickAgent.onEvent(getContext(), "SettingPage_Share_WechatMoment");

        }

        @Override
        public void onShareWeibo() {
            currentShare = SHARE_WEIBO;

            //构造分享消息对象，MultiMessage
            TextObject textObject = new TextObject();
            // Weibo gets plain text with the app URL added at the end, not a web page object.
            textObject.text = "推荐一个男人变帅的神器-有领，懒有懒的帅法 " + AppConfig.appUrl;

            // 初始化从第三方到微博的消息请求
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = AppConfig.appUrl;
            request.multiMessage = weiboMessage;

            // Goes through the static API created in doBusiness.
            WeiboConstants.mWeiboShareAPI.sendRequest(SettingActivity.this, request);

            //友盟
            String token;
            if (AppUtils.isLoggedIn(pref)) {
                token = AppUtils.getLocalToken(pref);
            } else {
                token = "no login";
            }
            UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, token);
            MobclickAgent.onSocialEvent(getContext(), umdata);

            MobclickAgent.onEvent(getContext(), "SettingPage_Share_Weibo");

        }
    }

    private void share() {

        // Builds the share menu with OnMyShareListener, which handles each option, and shows it
        // anchored to the root layout rl_root.
        Share share = new Share(getContext(), new OnMyShareListener());
        //显示分享菜单
        share.showShare(findViewById(R.id.rl_root));
        MobclickAgent.onEvent(getContext(), "SettingPage_Share");
    }

    /**
     * Lets the static AsynCleanCacheTask reach the dialog through its weak reference to dismiss
     * it.
     */
    private LoadingDialog getDialog() {
        return dialog;
    }

    private void gotoAccountSafeActivity() {
        Intent intent = new Intent(getContext(), AccountSafeActivity.class);
        startActivity(intent);
    }

    /**
     * Receives the feedback unread count. A success updates the red dot through showUnread; an
     * error is ignored and leaves the dot as it was.
     */
    private static class MyUnreadCountCallback implements IUnreadCountCallback {
        private WeakReference<SettingActivity> weakRef;

        MyUnreadCountCallback(SettingActivity activity) {
            weakRef = new WeakReference<>(activity);
        }

        // 获取未读消息数个数成功，unread 为未读消息数
        @Override
        public void onSuccess(final int unread) {
            SettingActivity activity = weakRef.get();
            if (activity != null) {
                activity.showUnread(unread);
            }
        }

        // 获取未读消息数个数失败
        // code int :错误码
        // msg String: 错误信息
        @Override
        public void onError(int code, String msg) {

        }

    }

    //这个需要在调用成功之后调
    public void showUnread(final int unread) {
        //与UI相关的需要在UI线程调
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dot is shown for any positive count and hidden for zero or a negative value.
                ImageView iv = (ImageView) findViewById(R.id.red_dot_feedback);
                if (unread > 0) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Logout runs in this order: show the dialog, send the device token to Oauth/logout, and move
     * to the main thread before RequestErrorHandler runs. On onNext it signs out any third-party
     * session, overwrites the stored token with "0" and opens the login screen. On error it only
     * dismisses the dialog, so the user stays logged in.
     */
    private void logout() {
        dialog.show(getContext());
        Subscription subscription = new MyNetReq().request(false, AppConfig.apiBaseUrl + "Oauth/logout/",
                new String[]{"device_token=" + DeviceUtils.getDeviceToken(getContext())}
        ).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new RequestErrorHandler(this, dialog))
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        dialog.dismiss();
                        logoutThirdPart();
                        AppUtils.saveLocalToken(pref, "0");
                        AppUtils.goToLogin(getContext());
                    }
                });
        subscriptions.add(subscription);
    }

    private void logoutThirdPart() {
        // Only users flagged as third-party in pref are handled, and only thirdPartType 3 has a
        // branch, which runs the AlibcLogin logout. Its callbacks are empty, so the outcome does
        // not affect the local logout. Other types do nothing.
        boolean thirdPartUser = pref.getBoolean("thirdPartUser", false);
        if (thirdPartUser) {
            int thirdPartType = pref.getInt("thirdPartType", 0);
            switch (thirdPartType) {
                case 3:
                    AlibcLogin alibcLogin = AlibcLogin.getInstance();
                    alibcLogin.logout(this, new LogoutCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                    break;
            }
        }

    }

    private void showLogoutDlg() {
        // Logout asks for confirmation first. The cancel button has no listener and only closes
        // the dialog; the exit button calls logout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeAlert);
        builder.setTitle(getResources().getString(R.string.logout));
        builder.setMessage(getResources().getString(R.string.sure_logout_current_account));
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.show();
    }

    private void showWeatherPushPickWindow() {
        final View view = getLayoutInflater().inflate(R.layout.layout_popup_pick_push, null);

        if (view != null) {

            // Splits the stored time, for example "07:30" into sHour "07" and sMinute "30". With
            // fewer than two parts both stay empty, nothing matches below, and the pickers start
            // at 00:00.
            String[] times = loginedUser.getPush_at().split(":");
            String sHour = "";
            String sMinute = "";
            if (times.length >= 2) {
                sHour = times[0];
                sMinute = times[1];
            }

            final PopupWindow pwWeatherPush = new PopupWindow(view,
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

            // 设置PopuView
            pwWeatherPush.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            //背景变暗
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            // Dims the activity window to 0.7 alpha while the popup is open; the dismiss listener
            // sets it back to 1.
            params.alpha = 0.7f;
            getWindow().setAttributes(params);
            pwWeatherPush.setFocusable(true);
            pwWeatherPush.setAnimationStyle(R.style.AnimBottom);

            ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
            TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
            final NumberPicker npHour = (NumberPicker) view.findViewById(R.id.np_hour);
            final NumberPicker npMinute = (NumberPicker) view.findViewById(R.id.np_minute);

            setPickerDivider(npHour);
            setPickerDivider(npMinute);

            // Fills hour labels "00" to "23" and remembers the index whose label equals sHour; for
            // example, "07" gives index 7.
            int hourIndex = 0;
            String[] hours = new String[24];
            for (int i = 0; i < hours.length; i++) {
                hours[i] = String.format(Locale.CHINESE, "%02d", i);

                if (hours[i].equals(sHour)) {
                    hourIndex = i;
                }
            }
            npHour.setMinValue(0);
            npHour.setMaxValue(hours.length - 1);
            // min and max are set before the labels because NumberPicker checks the label array
            // length against its value range; 24 labels fill the range 0 to 23 exactly.
            npHour.setDisplayedValues(hours);
            npHour.setValue(hourIndex);

            int minuteIndex = 0;
            // Minutes come in 5-minute steps, "00" to "55". A stored "30" selects index 6, while
            // "32" matches no label and falls back to index 0 ("00").
            String[] minutes = new String[12];
            for (int i = 0; i < minutes.length; i++) {
                minutes[i] = String.format(Locale.CHINESE, "%02d", 5 * i);

                if (minutes[i].equals(sMinute)) {
                    minuteIndex = i;
                }
            }
            npMinute.setMinValue(0);
            npMinute.setMaxValue(minutes.length - 1);
            npMinute.setDisplayedValues(minutes);
            npMinute.setValue(minuteIndex);


            // Restores full window alpha however the popup closes: the close icon, confirm, or a
            // touch outside.
            pwWeatherPush.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pwWeatherPush.isShowing()) {
                        pwWeatherPush.dismiss();
                    }
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker value is an index into the label array; for example, hour index 7
                    // and minute index 6 give "07:30".
                    String hour = npHour.getDisplayedValues()[npHour.getValue()];
                    String minute = npMinute.getDisplayedValues()[npMinute.getValue()];
                    String timeSelected = hour + ":" + minute;
                    if (pwWeatherPush.isShowing()) {
                        pwWeatherPush.dismiss();
                    }

                    // The label is not changed here; setPushTime updates it only after the server
                    // confirms.
                    setPushTime(timeSelected);

                }
            });

            // A newly built window is not yet showing, so this opens it at the bottom of rl_root.
            if (pwWeatherPush.isShowing()) {
                pwWeatherPush.dismiss();
            } else {
                pwWeatherPush.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
            }
        }

    }

    /**
     * Uses reflection to set the private NumberPicker fields mSelectionDivider and
     * mSelectionDividerHeight, giving a custom divider drawable that is 0.5dp tall. If a field is
     * missing or not accessible, the exception is printed and the picker keeps its default
     * divider.
     */
    private void setPickerDivider(NumberPicker picker) {
        try {
            Field dividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
            dividerField.setAccessible(true);
            dividerField.set(picker, getResources().getDrawable(R.drawable.picker_divider));

            Field dividerHeightField = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            dividerHeightField.setAccessible(true);
            dividerHeightField.setInt(picker, MediaUtils.dpToPx(getContext(), 0.5f));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setPushTime(final String timeSelected) {

        dialog.show(getContext());

        // Reads the device token from pref and sends the string "null" when none is stored.
        String device_token = pref.getString("device_token", "null");

        // Sends the chosen time, device token and platform=android to user/push. Here
        // RequestErrorHandler sits before observeOn, unlike in logout.
        Subscription subscription = new MyNetReq().request(false, AppConfig.apiLegacyUrl + "user/push",
                new String[]{
                        "time=" + timeSelected,
                        "device_token=" + device_token,
                        "platform=android"
                }
        ).doOnNext(new RequestErrorHandler(this, dialog))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        showToast(getResources().getString(R.string.set_fail));
                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        dialog.dismiss();

                        try {
                            // A response code of 200 updates the user's push time, saves the user
                            // through localDbProvider, refreshes the label and shows a success
                            // toast. Any other code shows the failure toast. A body that fails to
                            // parse is sent to AppUtils.reportException and shows no toast.
                            JSONObject jsonObject = new JSONObject(response.result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                loginedUser.setPush_at(timeSelected);
                                localDbProvider.saveUser(loginedUser);

                                tvWeatherPushTime.setText(loginedUser.getPush_at());

                                showToast(getResources().getString(R.string.set_succeed));
                            } else {
                                showToast(getResources().getString(R.string.set_fail));
                            }
                        } catch (Exception e) {
                            AppUtils.reportException(getContext(), e);
                        }


                    }
                });
        // Kept in the inherited subscriptions collection, as logout does with its request.
        subscriptions.add(subscription);

    }
}
