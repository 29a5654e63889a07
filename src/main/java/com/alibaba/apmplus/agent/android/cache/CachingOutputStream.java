/*
 * Output-side counterpart of CachingInputStream. Each write goes to the wrapped stream first and,
 * once that succeeds, is counted and optionally copied into a SpillOutputStream for later reading.
 * IOExceptions are reported to the listener and rethrown, and a successful close reports
 * completion.
 */
package com.alibaba.apmplus.agent.android.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CachingOutputStream extends FilterOutputStream {
    private final SpillOutputStream cache;
    private boolean cacheEnabled = false;
    /**
     * Held as an int but returned as a long by getCount.
     */
    private int count = 0;
    private StreamListener listener;

    private void notifyError(Exception ex) {
        if (this.listener != null) {
            this.listener.streamError(ex);
        }

    }

    private void notifyComplete() {
        if (this.listener != null) {
            this.listener.streamComplete();
        }

    }

    public CachingOutputStream(OutputStream out, StreamConfig config) {
        super(out);
        this.cacheEnabled = config.isCacheEnabled();
        if (this.cacheEnabled) {
            this.cache = new SpillOutputStream(config);
        } else {
            this.cache = null;
        }

    }

    /**
     * Requires caching to be enabled; otherwise the cache is null.
     */
    public InputStream getCachedStream() throws FileNotFoundException {
        return this.cache.getStreamFactory().get();
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    @Override
    public void close() throws IOException {
        try {
            try {
                // Closes the wrapped stream directly and closes the cache in finally, so the cache
                // is released even when the first close fails.
                this.out.close();
            } finally {
                if (this.cacheEnabled && this.cache != null) {
                    this.cache.close();
                }
            }

            this.notifyComplete();
        } catch (IOException ex) {
            this.notifyError(ex);
            throw ex;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            this.out.flush();
            if (this.cacheEnabled && this.cache != null) {
                this.cache.flush();
            }

        } catch (IOException ex) {
            this.notifyError(ex);
            throw ex;
        }
    }

    public long getCount() {
        return this.count;
    }

    public String getCachePath() {
        String path = null;
        if (this.cache != null) {
            File file = this.cache.getFile();
            if (file != null) {
                path = file.getAbsolutePath();
            }
        }

        return path;
    }

    @Override
    public void write(int val) throws IOException {
        try {
            // The byte is counted and cached only after the wrapped write succeeds, so a failed
            // write leaves the count unchanged.
            this.out.write(val);
            ++this.count;
            if (this.cacheEnabled && this.cache != null) {
                this.cache.write(val);
            }
        } catch (IOException ex) {
            this.notifyError(ex);
            throw ex;
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        this.write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int start, int stop) throws IOException {
        try {
            // Writing straight to out avoids FilterOutputStream's default loop, which would call
            // this.write(int) per byte and count and cache each byte a second time.
            this.out.write(bytes, start, stop);
            this.count += stop;
            if (this.cacheEnabled && this.cache != null) {
                this.cache.write(bytes, start, stop);
            }
        } catch (IOException ex) {
            this.notifyError(ex);
            throw ex;
        }
    }
}
