/*
 * Static replacements for OkHttp 2 calls. Each takes the object the call would run on as its first
 * parameter and returns that call's result, wrapped in the agent's extension types where one
 * applies. Response bodies pass through ResponseBuilderExtension so they are fully loaded before
 * use. Connections from OkUrlFactory come back wrapped by scheme.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.alibaba.apmplus.agent.android.instrumentation.net.urlconnection.HttpURLConnectionExtension;
import com.alibaba.apmplus.agent.android.instrumentation.net.urlconnection.HttpsURLConnectionExtension;
import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.alibaba.classrewrite.agent.annotation.ReplaceCallSite;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class OkHttp2Instrumentation {
    private static final Logger logger = LoggerManager.getLogger();

    private OkHttp2Instrumentation() {
    }

    /**
     * The returned builder is the original one, not the wrapper, so later chained calls go
     * straight to OkHttp.
     */
    @ReplaceCallSite
    public static Response.Builder body(Response.Builder builder, ResponseBody responseBody) {
        return new ResponseBuilderExtension(builder).body(responseBody);
    }

    @ReplaceCallSite
    public static Request build(Request.Builder requestBuilder) {
        return new RequestBuilderExtension(requestBuilder).build();
    }

    /**
     * Only the first call chained on the wrapper passes through it, since every override returns
     * the wrapped builder: newBuilder(b).body(x) loads x fully, but
     * newBuilder(b).code(200).body(x) does not.
     */
    @ReplaceCallSite
    public static Response.Builder newBuilder(Response.Builder response) {
        return new ResponseBuilderExtension(response);
    }

    @ReplaceCallSite
    public static Call newCall(final OkHttpClient client, final Request request) {
        return new CallExtension(client, request, client.newCall(request));
    }

    /**
     * "https" gets the HTTPS wrapper only when the opened connection really is an
     * HttpsURLConnection; any other case, including an https URL with a plain connection, gets the
     * HTTP wrapper.
     */
    @ReplaceCallSite(isStatic = false, scope = "com.squareup.okhttp.OkUrlFactory")
    public static HttpURLConnection open(final OkUrlFactory client, final URL originalURL) {
        HttpURLConnection httpConn = client.open(originalURL);
        String proto = originalURL.getProtocol();
        if (proto.equals("http")) {
            return new HttpURLConnectionExtension(httpConn);
        } else if (proto.equals("https") && httpConn instanceof HttpsURLConnection) {
            return new HttpsURLConnectionExtension((HttpsURLConnection) httpConn);
        } else {
            return new HttpURLConnectionExtension(httpConn);
        }
    }
}
