package com.alibaba.apmplus.agent.android.logging;

import com.alibaba.apmplus.agent.android.LogLevel;

/*
 * This class decorates a logger and ensures that the logger methods are always called
 *  synchronously in a multithreaded environment (ie the logging thresholds)
 *  In addition, we will use this logger to switch what logger implementation we are going
 *  to use, so that the user can send their own logger
 */
public class SynchronizedLogger implements Logger {

    /**
     * Starts as AndroidLogger, so logging works before any setLogger call.
     */
    private Logger delegate = new AndroidLogger();
	
	/**
	 * Every method holds this object's lock, so delegate calls, including each level check and
	 * write, run one at a time across threads.
	 */
	public LogLevel getLevel() {
		synchronized (this) {
			return delegate.getLevel();
		}
	}

	public void setLevel(LogLevel p_level) {
		synchronized (this) {
			delegate.setLevel(p_level);
		}
	}

	public void error(String message, Throwable throwable) {
		synchronized (this) {
			delegate.error(message, throwable);
		}
	}

    /**
     * The swap happens under the same lock, so a call already in progress finishes on the old
     * delegate. A null logger makes every later call throw NullPointerException.
     */
    public void setLogger(Logger logger) {
        synchronized (this) {
            delegate = logger;
        }
    }

	public void debug(String message) {
		synchronized (this) {
			delegate.debug(message);
		}
	}

	public void errorMessage(String message) {
		synchronized (this) {
			delegate.errorMessage(message);
		}
	}

	public void verbose(String message) {
		synchronized (this) {
			delegate.verbose(message);
		}
	}

	public void info(String message) {
		synchronized (this) {
			delegate.info(message);			
		}
	}

	public void warning(String message) {
		synchronized (this) {
			delegate.warning(message);			
		}
	}
}
