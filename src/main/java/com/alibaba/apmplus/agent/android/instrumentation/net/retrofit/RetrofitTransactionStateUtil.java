/*
 * Copies Retrofit request and response data into a TransactionState and passes finished states to
 * NetworkReporter. recordRequest fills in the URL, method, carrier, network type and request
 * headers. recordResponse sets the status, byte count and response headers, then calls
 * finishResponse, which ends the state and reports it. Header values are split on ';' into lists
 * keyed by header name.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.retrofit;

import com.alibaba.apmplus.agent.android.AgentConfig;
import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;
import com.alibaba.apmplus.agent.android.reporting.NetworkReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;

public class RetrofitTransactionStateUtil {

    private static void recordRequestHeaders(TransactionState state, List<Header> headers) {
        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
        for (Header header : headers) {
            // Example: "text/html; charset=utf-8" becomes ["text/html", " charset=utf-8"], with
            // the leading space kept. A repeated header name keeps only its last header, because
            // put replaces the earlier list.
            List<String> headerValues = Arrays.asList(header.getValue().split(";"));
            headerMap.put(header.getName(), headerValues);
        }
        state.setRequestHeader(headerMap);
    }

    static void recordRequest(TransactionState state, Request request) {
        state.setUrl(request.getUrl());
        state.setHttpMethod(request.getMethod());
        state.setCarrier(AgentConfig.getCarrier());
        state.setWanType(AgentConfig.getWanType());
        recordRequestHeaders(state, request.getHeaders());
    }

    static void recordResponse(TransactionState state, Response response) {
        state.setStatusCode(response.getStatus());
        // A negative length, such as the -1 ContentBufferingTypedInput returns on failure, leaves
        // bytes received unset.
        long contentLength = response.getBody().length();
        if (contentLength >= 0) {
            state.setBytesReceived(contentLength);
        }
        recordResponseHeaders(state, response.getHeaders());
        finishResponse(state, response);
    }

    private static void recordResponseHeaders(TransactionState state, List<Header> headers) {
        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
        for (Header header : headers) {
            // Splits values the same way as request headers, so repeated names again keep only the
            // last value.
            List<String> headerValues = Arrays.asList(header.getValue().split(";"));
            headerMap.put(header.getName(), headerValues);
        }
        BaseTransactionStateUtil.setResponseHeaderTypeAndrLength(state, headerMap);
    }

    static void finishResponse(TransactionState state, Response response) {
        // NetworkReporter receives the object returned by end(), not the argument as passed in.
        state = state.end();
        NetworkReporter.report(state);
    }
}
