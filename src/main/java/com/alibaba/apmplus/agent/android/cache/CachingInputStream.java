/*
 * Wraps an input stream so that every byte read is counted. When the config enables caching, each
 * byte is also copied into a SpillOutputStream, which keeps it in memory or a temp file for later
 * replay through getCachedStream. A StreamListener, if set, hears about each IOException before it
 * is rethrown and about a successful close. To callers, mark and reset report as unsupported.
 */
package com.alibaba.apmplus.agent.android.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;

public final class CachingInputStream extends FilterInputStream {
    private final SpillOutputStream cache;
    private static final Logger logger = LoggerManager.getLogger();
    private boolean cacheEnabled = false;
    /**
     * Stays -1 until mark() records a position.
     */
    private long markPosition = -1;
    private long count = 0;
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

    /**
     * Caching is fixed at construction. When it is disabled the cache is null, and every cache
     * step below is skipped.
     */
    public CachingInputStream(InputStream in, StreamConfig config) {
        super(in);
        this.cacheEnabled = config.isCacheEnabled();
        if (this.cacheEnabled) {
            this.cache = new SpillOutputStream(config);
        } else {
            this.cache = null;
        }

    }

    /**
     * Requires caching to be enabled, since the cache is null otherwise. The returned stream reads
     * the bytes copied so far, from memory or from the spill file.
     */
    public InputStream getCachedStream() throws FileNotFoundException {
        return this.cache.getStreamFactory().get();
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    @Override
    public void close() throws IOException {
        // The wrapped stream closes first, and the cache is closed in finally even if that throws.
        // Completion is reported only when both closes succeed; an IOException from either is
        // reported and rethrown.
        try {
            try {
                super.close();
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

    /**
     * Forwards the mark and records the current count; reset() below does nothing because
     * markSupported() reports false.
     */
    @Override
    public void mark(int mark) {
        this.in.mark(mark);
        this.markPosition = this.count;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        try {
            int result = this.in.read();
            // End of stream (-1) is neither counted nor cached.
            if (result != -1) {
                ++this.count;
                if (this.cacheEnabled && this.cache != null) {
                    this.cache.write(result);
                }
            }

            return result;
        } catch (IOException ex) {
            this.notifyError(ex);
            throw ex;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            int result = this.in.read(buffer, offset, length);
            // Only the bytes actually returned are counted and cached, so a request for 4096 that
            // yields 1000 adds 1000.
            if (result != -1) {
                this.count += result;
                if (this.cacheEnabled && this.cache != null) {
                    this.cache.write(buffer, offset, result);
                }
            }

            return result;
        } catch (IOException ex) {
            this.notifyError(ex);
            throw ex;
        }
    }

    @Override
    public void reset() throws IOException {
        // Always false here, so reset() returns without touching the stream, the count or the
        // cache.
        if (this.markSupported()) {
            try {
                if (!this.in.markSupported()) {
                    throw new IOException("Mark not supported");
                }

                if (this.markPosition == -1L) {
                    throw new IOException("Mark not set");
                }

                this.in.reset();
                this.count = this.markPosition;
                if (this.cacheEnabled && this.cache != null) {
                    this.cache.reset();
                }
            } catch (IOException ex) {
                this.notifyError(ex);
                throw ex;
            }
        }

    }

    @Override
    public long skip(long bytes) throws IOException {
        // With caching on, skipping reads through this.read in chunks of up to 4096, so skipped
        // bytes still reach the cache and the count. For example, skipping 10000 reads 4096, 4096
        // and 1808, stopping early at end of stream. A zero or negative request returns 0.
        if (this.cacheEnabled && this.cache != null) {
            byte[] buffer = new byte[4096];
            long skipped = 0;
            while (skipped < bytes) {
                int n = this.read(buffer, 0, (int) Math.min(buffer.length, bytes - skipped));
                if (n == -1) {
                    break;
                }
                skipped += n;
            }
            return skipped;
        }
        try {
            // Without caching, the wrapped stream skips directly and the count advances by the
            // number it reports.
            long result = this.in.skip(bytes);
            this.count += result;
            return result;
        } catch (IOException ex) {
            this.notifyError(ex);
            throw ex;
        }
    }

}
