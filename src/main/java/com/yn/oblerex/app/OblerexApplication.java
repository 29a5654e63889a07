/*
 * Starts the app in the order BaseApplication setup, main-process SDK setup, then push, hotfix and
 * environment. Push setup stores the device token in default preferences, builds notifications
 * itself, and routes notification taps by their "type" extra to the article, weather, outfit or
 * single-item screen. Hotfix setup reads the version and app id from the package and clears
 * patches on one status code. initEnvironment runs last and resets the base URLs to the live
 * backend.
 */
package com.yn.oblerex.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.squareup.leakcanary.LeakCanary;
import com.taobao.hotfix.HotFixManager;
import com.taobao.hotfix.PatchLoadStatusListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.article.WithToolbarWebActivity;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.single.SingleDetailsActivity;
import com.yn.oblerex.activity.weather.WeatherActivity;
import com.yn.oblerex.data.bean.WebInfo;
import com.yn.oblerex.net.BaseHttpReq;

/**
 * Application startup. Analytics, the trade SDK, feedback, the HTTP client and LeakCanary are set
 * up only in the "com.yn.oblerex" process. Push, hotfix and environment setup run in every process
 * that reaches the end of onCreate.
 */
public class OblerexApplication extends BaseApplication implements IntentConst {

    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null when no entry matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            try {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are available before onCreate
        // and any code that needs their classes.
        MultiDex.install(this);
    }

    protected void initHotFix() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The app id comes from the manifest meta-data; a missing package name only prints a
            // trace, leaving hotfix uninitialized.
            String appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.taobao.android.hotfix.APPID");
            HotFixManager.getInstance().setContext(this).setAppVersion(version).setAppId(appId).setAesKey(null).
                    setSupportHotpatch(true).setEnableDebug(false).setPatchLoadStatusStub(new PatchLoadStatusListener() {
                @Override
                public void onload(final int mode, final int code, final String info, final int handlePatchVersion) {
                    // Status 13 discards the downloaded patches
                    if (code == 13) {
                        HotFixManager.getInstance().cleanPatches(false);
                    }
                }
            }).initialize();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void initPush() {
        PushAgent instance = PushAgent.getInstance(getApplicationContext());
        instance.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.v("OblerexApplication", "device token:" + deviceToken);
                // A successful registration stores the token under "device_token" in default
                // preferences.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                        putString("device_token", deviceToken).apply();
                //注册成功会返回device token
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        UmengNotificationClickHandler yourNotificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // Routes by the "type" extra: "article" needs "url", "weather" needs nothing,
                // "collocation" needs "collocation_id", "single" needs "item_id". A missing type,
                // a missing required key or any other type opens nothing.
                String type = uMessage.extra.get("type");
                if (type == null) {
                    return;
                }
                if (type.equals("article")) {
                    String url = uMessage.extra.get("url");
                    if (url != null) {
                        // Opened as app-owned content with the article tab title and an empty
                        // share title.
                        WebInfo webInfo = new WebInfo();
                        webInfo.setUrl(url);
                        webInfo.setFromUs(1);
                        webInfo.setTitle(getResources().getString(R.string.tab_article));
                        webInfo.setShareTitle("");
                        Intent intent = new Intent(BaseApplication.getInstance(), WithToolbarWebActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context, which has no task of its own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("web_info", webInfo);
                        startActivity(intent);
                    }
                } else if (type.equals("weather")) {
                    Intent intent = new Intent(BaseApplication.getInstance(), WeatherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (type.equals("collocation")) {
                    String collocationId = uMessage.extra.get("collocation_id");
                    if (collocationId != null) {
                        Intent intent = new Intent(BaseApplication.getInstance(), CollocationDetailActivity.class);
                        Bundle extras = new Bundle();
                        // Uses the same "bundle" and "collocationId" layout as
                        // AppUtils.startCollocationDetail, but with no bitmap.
                        extras.putString("collocationId", collocationId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("bundle", extras);
                        startActivity(intent);
                    }
                } else if (type.equals("single")) {
                    String itemId = uMessage.extra.get("item_id");
                    if (itemId != null) {
                        Intent intent = new Intent(BaseApplication.getInstance(), SingleDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", itemId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        };
        instance.setNotificationClickHandler(yourNotificationClickHandler);
        UmengMessageHandler handler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                int builder_id = uMessage.builder_id;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                // Title, text and ticker come from the message; auto-cancel removes the
                // notification once it is tapped.
                builder.setContentTitle(uMessage.title).setContentText(uMessage.text).setSmallIcon(R.mipmap.notification).
                        setLargeIcon(getLargeIcon(getApplicationContext(), uMessage)).setTicker(uMessage.ticker).setColor(getResources().getColor(R.color.mdBlue)).setAutoCancel(true);
                return builder.build();
            }
        };
        instance.setMessageHandler(handler);
        instance.setDebugMode(false);
    }

    protected void initEnvironment() {
        // Recomputes the base URLs for the live backend; the oblerex.backend system property still
        // takes precedence through AppConfig.host.
        AppConfig.setOnline(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics, trade SDK, feedback, HTTP client and leak detection are set up only in the
        // process named com.yn.oblerex.
        if (getCurrentProcessName().equals("com.yn.oblerex")) {
            try {
                // Any failure reading the meta-data or starting analytics is only printed, and the
                // rest of startup continues.
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
                String channel = appInfo.metaData.getString("UMENG_CHANNEL");
                MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(OblerexApplication.getInstance(), umengAppKey, channel);
                MobclickAgent.startWithConfigure(config);
                MobclickAgent.openActivityDurationTrack(false);
                MobclickAgent.setCatchUncaughtExceptions(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Initialization is asynchronous and its outcome is only logged.
            AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {

                @Override
                public void onFailure(int code, String msg) {
                    Log.i("oblerex", "阿里电商SDK初始化失败，错误码=" + code +
                            "，错误消息=" + msg);
                }

                @Override
                public void onSuccess() {
                    Log.i("oblerex", "阿里电商SDK初始化成功");
                }
            });
            FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");
            BaseHttpReq.initClient(getApplicationContext());
            // In the leak analyzer's own process onCreate returns here, so push, hotfix and
            // environment setup are skipped as well.
            if (LeakCanary.isInAnalyzerProcess(this)) {
                return;
            }
            LeakCanary.install(this);
        }
        // Runs in every process that gets this far, after the main-process setup; the environment
        // is set last.
        initPush();
        initHotFix();
        initEnvironment();
    }
}
