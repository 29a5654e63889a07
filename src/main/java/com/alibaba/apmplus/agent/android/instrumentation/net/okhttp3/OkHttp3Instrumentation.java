package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp3;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Static replacement for OkHttpClient.newCall: the call comes back wrapped, so it is recorded.
 */
public class OkHttp3Instrumentation {

    private OkHttp3Instrumentation() {
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return new CallExtension(client, request, client.newCall(request));
    }
}
