/*
 * Wraps an OkHttp 2 Request.Builder, forwarding each overridden call and returning its result.
 * Because those results are the wrapped builder and not this wrapper, only the first call in a
 * chain passes through here. The builder state this class inherits is not touched by any shown
 * override.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.net.URL;

public class RequestBuilderExtension extends Request.Builder {

    /**
     * The builder that holds the request being built; every override reads and changes only this
     * one.
     */
    private Request.Builder delegate;

    public RequestBuilderExtension(Request.Builder delegate) {
        this.delegate = delegate;
    }

    @Override
    public Request.Builder addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    /**
     * Builds from the wrapped builder, so a URL, method and headers set before wrapping are kept.
     */
    @Override
    public Request build() {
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

    /**
     * Both url overloads forward, so URL parsing and any error it throws come from the wrapped
     * builder.
     */
    @Override
    public Request.Builder url(String url) {
        return delegate.url(url);
    }

    @Override
    public Request.Builder url(URL url) {
        return delegate.url(url);
    }


}
