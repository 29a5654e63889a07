/*
 * An OkHttp 2 response body whose content is already loaded into its source's buffer. Closing and
 * content type go to the original body.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import okio.BufferedSource;

import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.MediaType;

import java.io.IOException;

public class PrebufferedResponseBody extends ResponseBody {

    private ResponseBody delegate;
    private BufferedSource source;

    public PrebufferedResponseBody(ResponseBody delegate, BufferedSource source) {
        this.delegate = delegate;
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public long contentLength() {
        // Counts only the bytes still unread in the buffer, so the value shrinks as the caller
        // reads: 1,000 buffered bytes give 600 after reading 400.
        return source.buffer().size();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public BufferedSource source() {
        return source;
    }
}
