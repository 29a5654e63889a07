/*
 * Logger that discards every message, usable with LoggerManager.setLogger to silence the agent.
 */
package com.alibaba.apmplus.agent.android.logging;

import com.alibaba.apmplus.agent.android.LogLevel;

public class NoOpLogger implements Logger {
    @Override
    public LogLevel getLevel() {
        // Fixed value; setLevel below is ignored, so getLevel reports ERROR even after a level
        // change.
        return LogLevel.ERROR;
    }

    @Override
    public void setLevel(LogLevel p_level) {

    }

    @Override
    public void error(String message, Throwable throwable) {

    }

    @Override
    public void debug(String message) {

    }

    @Override
    public void errorMessage(String message) {

    }

    @Override
    public void verbose(String message) {

    }

    @Override
    public void info(String message) {

    }

    @Override
    public void warning(String message) {

    }
}
