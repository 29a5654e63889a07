// Stand-in for the motu crash reporter: enable() installs an uncaught-exception handler that asks
// the listener for its extra info, keeps that map (lastCrashInfo), and then chains on to the
// handler that was there before. Nothing is uploaded.
package com.alibaba.motu.crashreporter;

import android.content.Context;

import java.util.Map;

public class MotuCrashReporter {

    private static final MotuCrashReporter instance = new MotuCrashReporter();

    private volatile IUTCrashCaughtListener listener;
    public volatile Map<String, Object> lastCrashInfo;

    public static MotuCrashReporter getInstance() {
        return instance;
    }

    public void enable(Context context, String appId, String appKey, String appVersion, String channel,
                       String userNick, ReporterConfigure configure) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                IUTCrashCaughtListener l = listener;
                if (l != null) {
                    try {
                        lastCrashInfo = l.onCrashCaught(thread, throwable);
                    } catch (Throwable ignored) {
                    }
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                } else {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public void setCrashCaughtListener(IUTCrashCaughtListener listener) {
        this.listener = listener;
    }
}
