package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.b.b.d;
import com.b.b.q;
import com.b.b.x;
import com.b.b.y;

import java.net.URL;

/**
 * Every method forwards to the wrapped builder and returns whatever that builder returns. The
 * wrapper's own inherited builder state is never read or written.
 */
public class RequestBuilderExtension extends x.a_2 {

    private x.a_2 delegate;

    public RequestBuilderExtension(x.a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public x.a_2 addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    /**
     * The request is built only from what was set on the wrapped builder.
     */
    @Override
    public x build() {
        return delegate.build();
    }

    @Override
    public x.a_2 cacheControl(d cacheControl) {
        return delegate.cacheControl(cacheControl);
    }

    @Override
    public x.a_2 delete() {
        return delegate.delete();
    }

    @Override
    public x.a_2 get() {
        return delegate.get();
    }

    @Override
    public x.a_2 head() {
        return delegate.head();
    }

    @Override
    public x.a_2 header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override
    public x.a_2 headers(q headers) {
        return delegate.headers(headers);
    }

    @Override
    public x.a_2 method(String method, y body) {
        return delegate.method(method, body);
    }

    @Override
    public x.a_2 patch(y body) {
        return delegate.patch(body);
    }

    @Override
    public x.a_2 post(y body) {
        return delegate.post(body);
    }

    @Override
    public x.a_2 put(y body) {
        return delegate.put(body);
    }

    @Override
    public x.a_2 removeHeader(String name) {
        return delegate.removeHeader(name);
    }

    @Override
    public x.a_2 tag(Object tag) {
        return delegate.tag(tag);
    }

    @Override
    public x.a_2 url(String url) {
        return delegate.url(url);
    }

    @Override
    public x.a_2 url(URL url) {
        return delegate.url(url);
    }


}
