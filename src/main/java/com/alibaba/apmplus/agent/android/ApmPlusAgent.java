/*
 * Configures and starts a monitoring agent for an Android application. A builder-style instance
 * collects keys, channel, version, log level, sampling and a crash switch. start() then sets up
 * logging, a broadcast receiver, a temp directory, analytics with sampling, crash and ANR capture,
 * and activity lifecycle tracking, in that order. The started flag is static, so only the first
 * start in a process that finishes without throwing takes effect, and later calls only log. A
 * single SharedPreferences file holds a user token and an app version that arrive through the
 * receiver and are read back during start.
 */
package com.alibaba.apmplus.agent.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.apmplus.agent.android.lifecycle.ActivityLifecycleTracker;
import com.alibaba.apmplus.agent.android.lifecycle.CrashOperationsListener;
import com.alibaba.apmplus.agent.android.logging.AndroidLogger;
import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.alibaba.apmplus.agent.android.logging.NoOpLogger;
import com.alibaba.apmplus.agent.android.reporting.NetworkReporter;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ApmPlusAgent {
    /**
     * Obtained from LoggerManager when the class loads, which is before start() calls
     * LoggerManager.setLogger.
     */
    private final static Logger appLogger = LoggerManager.getLogger();
    /**
     * Static, so it guards the whole process rather than one instance, and it is set only when
     * every start step returns without throwing.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);
    private String appKey;
    private String appSecret;
    private String channel;
    private LogLevel logLevel;
    private boolean useLogcat;
    /**
     * Passed to AppMonitor.setSampling; the default equals the value that debug log level forces.
     */
    private int sampling = 10000;
    private boolean crashEnabled = true;
    private Context mContext;
    private Application application;
    private String appVersion = null;

    /**
     * Logcat output at INFO level is the default until the with* methods change it.
     */
    private ApmPlusAgent(String appKey, String appSecret){
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.useLogcat = true;
        this.logLevel = LogLevel.INFO;
    }

    /**
     * Returns a new unstarted agent; call the with* methods before start(), because start() reads
     * the fields only once.
     */
    public final static ApmPlusAgent create(String appKey, String appSecret) {
        return new ApmPlusAgent(appKey, appSecret);
    }

    /**
     * Configures the analytics singleton first: no auto page tracking, then context, application,
     * channel, optional version and request authentication. Only after that does it set the
     * monitor sampling, register the network monitors and send the authentication hit. In DEBUG
     * both analytics debug output and monitor logging are switched on.
     */
    private final void startAppMonitor() {
        appLogger.info("startAppMonitor begin");
        if(logLevel == LogLevel.DEBUG) {
            // 调试模式强制全采样
            sampling = 10000;
            UTAnalytics.getInstance().turnOnDebug();
        }
        appLogger.info(String.format("startAppMonitor begin sampling[%s]", sampling));
        // 关闭pageview埋点
        UTAnalytics.getInstance().turnOffAutoPageTrack();
        UTAnalytics.getInstance().setContext(this.application.getBaseContext());
        UTAnalytics.getInstance().setAppApplicationInstance(this.application);
        UTAnalytics.getInstance().setChannel(channel);

        // Set only when non-empty; by this point checkVersion has already replaced appVersion with
        // the stored preference or the package versionName where those exist.
        if(!TextUtils.isEmpty(this.appVersion)) {
            UTAnalytics.getInstance().setAppVersion(this.appVersion);
        }
        UTBaseRequestAuthentication auth = null;
        // With no secret, the app key is passed as both credentials.
        if (TextUtils.isEmpty(this.appSecret)) {
            auth = new UTBaseRequestAuthentication(this.appKey, this.appKey);
        } else {
            auth = new UTBaseRequestAuthentication(this.appKey, this.appSecret);
        }
        UTAnalytics.getInstance().setRequestAuthentication(auth);
        if(logLevel == LogLevel.DEBUG) {
            AppMonitor.enableLog(true);
        }
        AppMonitor.setSampling(this.sampling);
        // 注册测量点
        NetworkReporter.registerMonitors();
        NetworkReporter.sendAuthHit();
        appLogger.info("startAppMonitor end");
    }

    private final void startCrash() {
        try{
            if(crashEnabled){
                String token = getUserToken(this.mContext);
                ReporterConfigure builder = new ReporterConfigure();
                if(this.logLevel == LogLevel.DEBUG){
                    builder.setEnableDebug(true);
                }
                // 收集无线信号和事件日志
                builder.setEnableDumpRadioLog(true);
                builder.setEnableDumpEventsLog(true);
                // 捕获ANR
                builder.setEnableCatchANRException(true);
                // 仅主线程
                builder.setEnableANRMainThreadOnly(true);
                builder.enableDeduplication = false;
                builder.enableBreakPadDump = false;
                // 开启Crash捕获
                MotuCrashReporter.getInstance().enable(this.application.getApplicationContext(), this.appKey + "@android", this.appKey, this.appVersion,
                        this.channel, token, builder);
                // The listener receives the package name and the resolved version; its last two
                // arguments are null.
                MotuCrashReporter.getInstance().setCrashCaughtListener(new CrashOperationsListener(this.application.getPackageName(), this.appVersion, null, null));
                NetworkReporter.sendCrashHit();
                appLogger.info("crash start successfully");
            }else{
                appLogger.info("crash close");
            }
        }catch (Throwable ex) {
            appLogger.error("startCrash", ex);
        }
    }

    /**
     * Runs each setup step once. The order matters: the logger is installed before later steps
     * log, and checkVersion resolves appVersion before the analytics and crash setup read it. The
     * receiver is registered early so broadcasts can update the token and debug directory. Any
     * Throwable is logged and leaves the started flag unset.
     */
    public final void start(Application app) {
        if (started.get()) {
            appLogger.debug("APMPlus is already running.");
        } else {
            try {
                this.application = app;
                this.mContext = app.getBaseContext();
                Logger alogger = null;
                if (this.useLogcat) {
                    alogger = new AndroidLogger();
                } else {
                    alogger = new NoOpLogger();
                }
                alogger.setLevel(this.logLevel);
                LoggerManager.setLogger(alogger);
                this.registerReceiver();
                this.prepareTmpDir();
                AgentConfig.init(this.mContext, this.logLevel);
                // 版本信息初始化
                checkVersion(this.application);
                startAppMonitor();
                startCrash();
                // activity各种状态监听
                registerActivityLifecycle();
                // If another call already set the flag, this call logs an error instead of marking
                // the start.
                if (!started.compareAndSet(false, true)) {
                    appLogger.errorMessage("Failed to detect APMPlus instrumentation.  Something likely went wrong during your build process and you should contact support.example");
                }
            } catch (Throwable error) {
                appLogger.error("Error occurred while starting the APMPlus agent!", error);
            }
        }
    }

    /**
     * Chooses the version in priority order: a non-empty value stored in preferences by a type-4
     * broadcast, then the value from withAppVersion, then the package versionName. For example,
     * with nothing stored and withAppVersion("2.1"), the agent keeps "2.1". With nothing stored
     * and no builder value, it uses the package versionName. Failures such as a missing package
     * entry are logged and leave appVersion unchanged.
     */
    private void checkVersion(Application app) {
        try {
            String cv = getAppVersion(app);
            if (!TextUtils.isEmpty(cv)) {
                this.appVersion = cv;
            } else {
                if (TextUtils.isEmpty(appVersion)) {
                    this.appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                }
            }
        } catch (Exception e) {
            appLogger.error("checkVersion", e);
        }
    }

    /**
     * Creates filesDir/tmp if absent and passes it to AgentConfig.openDebugDir; a type-2 broadcast
     * can later open another directory.
     */
    private final void prepareTmpDir() {
        String tmpDir = this.application.getFilesDir() + "/tmp";
        File file = new File(tmpDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        AgentConfig.openDebugDir(tmpDir);
    }

    /**
     * All four preference helpers share the file "app_user_token" in multi-process mode. The
     * version defaults to null and the token to an empty string when absent.
     */
    private static final String getAppVersion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("app_user_token", Context.MODE_MULTI_PROCESS);
        return settings.getString("app_version", null);
    }

    /**
     * commit() writes synchronously, so the value is stored before the broadcast handler returns.
     */
    private static final void setAppVersion(Context ctx, String versionName) {
        SharedPreferences settings = ctx.getSharedPreferences("app_user_token", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_version", versionName);
        editor.commit();
    }

    private static final String getUserToken(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("app_user_token", Context.MODE_MULTI_PROCESS);
        return settings.getString("user_token", "");
    }

    private static final void setUserToken(Context ctx, String token) {
        SharedPreferences settings = ctx.getSharedPreferences("app_user_token", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_token", token);
        editor.commit();
    }

    /**
     * 接收应用广播，不做验证
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Dispatches on the int extra "type": 1 stores a user token, 2 opens the given
                // debug directory, 3 closes debug output and 4 stores an app version. A missing
                // type reads as -1 and, like any other unlisted value, is ignored. The stored
                // token and version are read only by startCrash and checkVersion, so they apply
                // from the next start in a new process.
                if (TextUtils.equals(action, "com.alibaba.apmplus.android.ACTION")) {
                    int type = intent.getIntExtra("type", -1);
                    // 设置用户token信息
                    if (type == 1) {
                        String userToken = intent.getStringExtra("user_token");
                        setUserToken(context, userToken);
                    } else if (type == 2) {
                        String debugDir = intent.getStringExtra("debug_dir");
                        if (!TextUtils.isEmpty(debugDir)) {
                            AgentConfig.openDebugDir(debugDir);
                            appLogger.debug(String.format("open debug dir[%s] successfully", debugDir));
                        } else {
                            appLogger.warning("open debug dir failed");
                        }
                    } else if (type == 3) {
                        appLogger.debug("close debug");
                        AgentConfig.closeDebug();
                    } else if (type == 4) {
                        String versionName = intent.getStringExtra("app_version");
                        setAppVersion(context, versionName);
                    }
                }
            } catch (Throwable ex) {
                // Any failure while handling the broadcast is logged rather than propagated.
                appLogger.error("broadcastReceiver failed", ex);
            }
        }
    };

    private void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.apmplus.android.ACTION");
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps do not reach it; older versions use the call without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            this.application.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.application.registerReceiver(actionReceiver, intentFilter);
        }
    }

    /**
     * Registers one tracker two ways: for activity lifecycle callbacks on the application context
     * and for component callbacks on the application. The instanceof checks only guard the casts.
     * An exception from the lifecycle registration is swallowed, so the component registration
     * still runs.
     */
    private void registerActivityLifecycle() {
        if (Build.VERSION.SDK_INT >= 14) {
            Log.w("apmplus.agnet","registerActivityLifecycle");
            ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();
            if(lifecycleTracker instanceof Application.ActivityLifecycleCallbacks) {
                try {
                    if (this.application.getApplicationContext() instanceof Application) {
                        ((Application) this.application.getApplicationContext()).registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) lifecycleTracker);
                    }
                } catch (Exception e) {
                }
            }
            this.application.registerComponentCallbacks(lifecycleTracker);
        }
    }

    /**
     * Builder setters return this for chaining and only take effect when called before start().
     */
    public final ApmPlusAgent withSampling(int sampling) {
        this.sampling = sampling;
        return this;
    }

    public final ApmPlusAgent withLogLevel(LogLevel level) {
        this.logLevel = level;
        return this;
    }

    /**
     * A non-empty stored preference version takes precedence over this value, as checkVersion
     * shows.
     */
    public final ApmPlusAgent withAppVersion(String appVersion){
        this.appVersion = appVersion;
        return this;
    }

    public final ApmPlusAgent withChannel(String channel){
        this.channel = channel;
        return this;
    }

    public final ApmPlusAgent withCrashEnabled(boolean b){
        this.crashEnabled = b;
        return this;
    }
}
