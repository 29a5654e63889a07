/*
 * Holds one shared SynchronizedLogger; setLogger swaps its delegate, so previously fetched loggers
 * follow the change.
 */
package com.alibaba.apmplus.agent.android.logging;

public class LoggerManager {
    private static SynchronizedLogger logger = new SynchronizedLogger();

    public static void setLogger(Logger logger) {
        LoggerManager.logger.setLogger(logger);
    }

    public static Logger getLogger() {
        return logger;
    }
}
