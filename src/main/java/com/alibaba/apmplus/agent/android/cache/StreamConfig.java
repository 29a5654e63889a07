/*
 * Holds the settings read by the caching streams: whether to cache, a name used as the spill-file
 * prefix, the in-memory threshold, a spill directory, and the flag SpillOutputStream uses for
 * delete-on-exit.
 */
package com.alibaba.apmplus.agent.android.cache;

public class StreamConfig {
    private boolean cacheEnabled = false;
    private String context;
    private boolean verbose = false;
    private int bufferSize;
    private String cachePath;


    /**
     * Shared default copied into each new config's buffer size.
     */
    private static int defaultBufferSize = 2048;

    public StreamConfig(String context) {
        // Caching is off unless requested.
        this(context, false);
    }

    public StreamConfig(String context, boolean cacheEnabled){
        this.bufferSize = defaultBufferSize;
        this.context = context;
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isCacheEnabled(){
        return this.cacheEnabled;
    }

    public int getBufferSize(){
        return this.bufferSize;
    }

    public boolean isVerbose(){
        return this.verbose;
    }

    public String getContext(){
        return this.context;
    }

    public String getCachePath(){
        return this.cachePath;
    }

}
