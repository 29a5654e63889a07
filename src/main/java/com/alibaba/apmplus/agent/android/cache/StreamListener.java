package com.alibaba.apmplus.agent.android.cache;

/**
 * Told when a caching stream is closed or fails.
 */
public interface StreamListener {
    void streamComplete();

    void streamError(Throwable e);
}
