/*
 * Logger backed by android.util.Log under one tag, gating each call on the current level, which
 * starts at INFO.
 */
package com.alibaba.apmplus.agent.android.logging;

import android.util.Log;

import com.alibaba.apmplus.agent.android.LogLevel;

public class AndroidLogger implements Logger {

    private LogLevel level = LogLevel.INFO;
    private static final String LOG_TAG = "apmplus.agnet";

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel p_level) {
        level = p_level;
    }

    @Override
    public void error(String message, Throwable throwable) {
        // Each severity is emitted when the current level's value is at least that severity's
        // value; with the default INFO, info always passes because INFO.getValue() equals itself.
        if (level.getValue() >= LogLevel.ERROR.getValue()) Log.e(LOG_TAG, message, throwable);
    }

    @Override
    public void debug(String message) {
        // Debug compares by identity, so it logs only when the level is exactly DEBUG, whatever
        // the numeric values.
        if (level == LogLevel.DEBUG) Log.d(LOG_TAG, message);
    }

    @Override
    public void errorMessage(String message) {
        if (level.getValue() >= LogLevel.ERROR.getValue()) Log.e(LOG_TAG, message);
    }

    @Override
    public void verbose(String message) {
        if (level.getValue() >= LogLevel.VERBOSE.getValue()) Log.v(LOG_TAG, message);
    }

    @Override
    public void info(String message) {
        if (level.getValue() >= LogLevel.INFO.getValue()) Log.i(LOG_TAG, message);
    }

    @Override
    public void warning(String message) {
        if (level.getValue() >= LogLevel.WWARNING.getValue()) Log.w(LOG_TAG, message);
    }

}
