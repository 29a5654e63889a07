/*
 * Wraps a Retrofit response body so its bytes are read through a CachingInputStream configured by
 * a StreamConfig for the given context. The stream is opened lazily by the first in() or length()
 * call and then reused, so both work on the same stream. A null source becomes an
 * EmptyBodyTypedInput, and a null source stream becomes an empty byte stream. As a result, in()
 * returns a non-null stream unless opening it throws.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.retrofit;

import com.alibaba.apmplus.agent.android.cache.CachingInputStream;
import com.alibaba.apmplus.agent.android.cache.StreamConfig;
import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.mime.TypedInput;

public class ContentBufferingTypedInput implements TypedInput {
    private static final Logger logger = LoggerManager.getLogger();
    private TypedInput source;
    private CachingInputStream bufferedStream;
    private String context;
    private StreamConfig contentRecorder;

    public ContentBufferingTypedInput(TypedInput src, String context) {
        if (src == null) {
            src = new EmptyBodyTypedInput();
        }
        this.source = src;
        this.bufferedStream = null;
        this.context = context;
        contentRecorder = new StreamConfig(context);
    }

    /**
     * Opens the source at most once. Later calls reuse bufferedStream, so a body read partly
     * through in() is not reopened.
     */
    private void ensureStream() throws IOException {
        if (bufferedStream == null) {
            InputStream sourceStream = source.in();
            if (sourceStream == null) {
                sourceStream = new ByteArrayInputStream(new byte[0]);
            }

            this.bufferedStream = new CachingInputStream(sourceStream, contentRecorder);
        }
    }

    @Override
    public InputStream in() throws IOException {
        ensureStream();
        return bufferedStream;
    }

    @Override
    public long length() {
        // Stays -1 when opening the stream or available() throws.
        // RetrofitTransactionStateUtil.recordResponse skips setting bytes received for a negative
        // length.
        long length = -1;
        try {
            ensureStream();
            // Under the InputStream contract, available() only estimates the bytes readable
            // without blocking, so it can be smaller than the full body.
            length = bufferedStream.available();
        } catch (Throwable ioe) {
            logger.error("ContentBufferingTypedInput generated an IO exception: ", ioe);
        }

        return length;
    }

    @Override
    public String mimeType() {
        // The MIME type comes from the source, or from EmptyBodyTypedInput when the source was
        // null.
        return source.mimeType();
    }
}
