package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import b.e;

import com.b.b.aa;
import com.b.b.t;

import java.io.IOException;

/**
 * A body whose content has already been read into the given source. Close and content type go to
 * the original body, while the length comes from the buffered source.
 */
public class PrebufferedResponseBody extends aa {

    private aa delegate;
    private e source;

    public PrebufferedResponseBody(aa delegate, e source) {
        this.delegate = delegate;
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public long contentLength() {
        return source.c().b();
    }

    @Override
    public t contentType() {
        return delegate.contentType();
    }

    @Override
    public e source() {
        return source;
    }
}
