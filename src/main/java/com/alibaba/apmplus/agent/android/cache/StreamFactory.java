package com.alibaba.apmplus.agent.android.cache;

import java.io.FileNotFoundException;

/**
 * Opens a fresh stream over cached data on every call.
 */
public interface StreamFactory<T> {
    T get() throws FileNotFoundException;
}
