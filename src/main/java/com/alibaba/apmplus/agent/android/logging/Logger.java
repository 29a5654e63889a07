/*
 * Shared contract for the agent's logging backends, letting LoggerManager swap implementations
 * such as AndroidLogger and NoOpLogger behind one type.
 */
package com.alibaba.apmplus.agent.android.logging;

import com.alibaba.apmplus.agent.android.LogLevel;

/**
 * Internal logger of the agent, filtered by {@link LogLevel}.
 */
public interface Logger {
    public abstract LogLevel getLevel();

    public abstract void setLevel(LogLevel level);

    /**
     * Error with a stack trace; errorMessage is the message-only form.
     */
    public abstract void error(String message, Throwable throwable);

    public abstract void debug(String message);

    public abstract void errorMessage(String message);

    public abstract void verbose(String message);

    public abstract void info(String message);

    public abstract void warning(String message);
}
