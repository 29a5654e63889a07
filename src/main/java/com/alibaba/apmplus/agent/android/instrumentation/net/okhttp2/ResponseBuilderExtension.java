package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Adds behavior only in body(). Every other method forwards to the wrapped builder and returns its
 * result.
 */
public class ResponseBuilderExtension extends Response.Builder {
    private static final Logger logger = LoggerManager.getLogger();
    private Response.Builder delegate;

    public ResponseBuilderExtension(Response.Builder delegate) {
        this.delegate = delegate;
    }

    @Override
    public Response.Builder addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    /**
     * Loads the whole source into its own buffer, without consuming it, so its size can be measured
     * and the caller can still read the content. The original body is kept for close and content
     * type. If reading throws, the original body is attached with what was loaded still unread, so
     * the caller reads that and then meets the error. A null body throws inside the try and
     * reaches the delegate as null.
     */
    @Override
    public Response.Builder body(ResponseBody responseBody) {
        try {
            responseBody.source().request(Long.MAX_VALUE);
            return delegate.body(new PrebufferedResponseBody(responseBody, responseBody.source()));
        } catch (Throwable e) {
            return delegate.body(responseBody);
        }
    }

    @Override
    public Response build() {
        return delegate.build();
    }

    @Override
    public Response.Builder cacheResponse(Response response) {
        return delegate.cacheResponse(response);
    }

    @Override
    public Response.Builder code(int code) {
        return delegate.code(code);
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        return delegate.handshake(handshake);
    }

    @Override
    public Response.Builder header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override
    public Response.Builder headers(Headers headers) {
        return delegate.headers(headers);
    }

    @Override
    public Response.Builder message(String message) {
        return delegate.message(message);
    }

    @Override
    public Response.Builder networkResponse(Response response) {
        return delegate.networkResponse(response);
    }

    @Override
    public Response.Builder priorResponse(Response response) {
        return delegate.priorResponse(response);
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        return delegate.protocol(protocol);
    }

    @Override
    public Response.Builder removeHeader(String name) {
        return delegate.removeHeader(name);
    }

    @Override
    public Response.Builder request(Request request) {
        return delegate.request(request);
    }
}
