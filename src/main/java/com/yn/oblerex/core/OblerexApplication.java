/*
 * Application subclass that configures analytics from manifest meta-data at process start. It also
 * starts the trade SDK asynchronously and sets up feedback, the HTTP client and the crash handler.
 * exit finishes all activities, saves analytics data and ends the process.
 */
package com.yn.oblerex.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.net.MyHttpRequest;

public class OblerexApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Must run first, because it sets the static instance that getContext passes to the
        // analytics config below.
        super.onCreate();

        // 统计
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            String umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
            String umengChannelId = appInfo.metaData.getString("UMENG_CHANNEL");
            // BaseActivity reports pages itself through onPageStart and onPageEnd, so default
            // activity tracking is switched off below.
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getContext(), umengAppKey,
                    umengChannelId));
            // 禁止默认的页面统计
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setCatchUncaughtExceptions(true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // t1 and t2 bracket only the call to asyncInit, so the logged time leaves out the SDK's
        // background work. Its result arrives later in the callback.
        long t1 = System.currentTimeMillis();
        // 设置淘客pid
        TradeConfigs.defaultTaokePid = Constants.TAOKE_PID;
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.v("OblerexApplication", "TaeSDK 初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.w("OblerexApplication", "初始化异常，code = " + code + ", info = " + message);
            }
        });
        long t2 = System.currentTimeMillis();
        Log.w("TEST ALIBABA INIT TIME", "total time:" + (t2 - t1));
        // 意见反馈
        FeedbackAPI.initAnnoy(this, "YOUR_FEEDBACK_APPKEY");

        // 网络请求初始化
        MyHttpRequest.initClient(this.getApplicationContext());

        // 初始化捕捉异常
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
    }

    @Override
    public void exit() {
        try {
            // Finishes activities and clears the shared lists before the process is killed. Any
            // exception is printed, and the process is then left running.
            this.removeAll();
            MobclickAgent.onKillProcess(this); // 退出时保存数据
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
