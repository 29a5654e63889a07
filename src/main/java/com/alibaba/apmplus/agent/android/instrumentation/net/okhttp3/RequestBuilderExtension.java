/*
 * Forwards each overridden OkHttp 3 Request.Builder method to a wrapped builder and returns its
 * result. Since those results are the wrapped builder, chained calls after the first bypass this
 * class. The built request is the same one the wrapped builder alone would make.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp3;

import java.net.URL;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilderExtension extends Request.Builder {

    /**
     * Holds all the request state; the fields inherited from Request.Builder stay at their
     * defaults for these overrides.
     */
    private Request.Builder delegate;

    public RequestBuilderExtension(Request.Builder builder) {
        delegate = builder;

    }

    @Override
    public Request.Builder addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    @Override
    public Request build() {
        // Builds from the wrapped builder, so anything set before wrapping is kept.
        return delegate.build();
    }

    @Override
    public Request.Builder cacheControl(CacheControl cacheControl) {
        return delegate.cacheControl(cacheControl);
    }

    @Override
    public Request.Builder delete() {
        return delegate.delete();
    }

    @Override
    public Request.Builder get() {
        return delegate.get();
    }

    @Override
    public Request.Builder head() {
        return delegate.head();
    }

    @Override
    public Request.Builder header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override
    public Request.Builder headers(Headers headers) {
        return delegate.headers(headers);
    }

    @Override
    public Request.Builder method(String method, RequestBody body) {
        // Method and body checks, such as refusing a GET with a body, happen in the wrapped
        // builder.
        return delegate.method(method, body);
    }

    @Override
    public Request.Builder patch(RequestBody body) {
        return delegate.patch(body);
    }

    @Override
    public Request.Builder post(RequestBody body) {
        return delegate.post(body);
    }

    @Override
    public Request.Builder put(RequestBody body) {
        return delegate.put(body);
    }

    @Override
    public Request.Builder removeHeader(String name) {
        return delegate.removeHeader(name);
    }

    @Override
    public Request.Builder tag(Object tag) {
        return delegate.tag(tag);
    }

    @Override
    public Request.Builder url(String url) {
        return delegate.url(url);
    }

    @Override
    public Request.Builder url(URL url) {
        return delegate.url(url);
    }
}
