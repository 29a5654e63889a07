package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import b.c_2;

import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.b.b.aa;
import com.b.b.p;
import com.b.b.q;
import com.b.b.w;
import com.b.b.x;
import com.b.b.z;

/**
 * Adds behavior only in body(). Every other method forwards to the wrapped builder and returns its
 * result.
 */
public class ResponseBuilderExtension extends z.a_2 {
    private static final Logger logger = LoggerManager.getLogger();
    private z.a_2 delegate;

    public ResponseBuilderExtension(z.a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public z.a_2 addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    /**
     * Reads the whole source into memory so its size can be measured and the caller can still read
     * the content. The original body is kept for close and content type. If reading throws, the
     * original body is attached unchanged. A null body throws inside the try and reaches the
     * delegate as null.
     */
    @Override
    public z.a_2 body(aa responseBody) {
        c_2 buffer = new c_2();
        try {
            responseBody.source().a(buffer);
            z.a_2 build = delegate.body(new PrebufferedResponseBody(responseBody, buffer));
            return build;
        } catch (Throwable e) {
            return delegate.body(responseBody);
        }
    }

    @Override
    public z build() {
        z result = delegate.build();
        return result;
    }

    @Override
    public z.a_2 cacheResponse(z response) {
        return delegate.cacheResponse(response);
    }

    @Override
    public z.a_2 code(int code) {
        return delegate.code(code);
    }

    @Override
    public z.a_2 handshake(p handshake) {
        return delegate.handshake(handshake);
    }

    @Override
    public z.a_2 header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override
    public z.a_2 headers(q headers) {
        return delegate.headers(headers);
    }

    @Override
    public z.a_2 message(String message) {
        return delegate.message(message);
    }

    @Override
    public z.a_2 networkResponse(z response) {
        return delegate.networkResponse(response);
    }

    @Override
    public z.a_2 priorResponse(z response) {
        return delegate.priorResponse(response);
    }

    @Override
    public z.a_2 protocol(w protocol) {
        return delegate.protocol(protocol);
    }

    @Override
    public z.a_2 removeHeader(String name) {
        return delegate.removeHeader(name);
    }

    @Override
    public z.a_2 request(x request) {
        return delegate.request(request);
    }
}
