/*
 * Turns an OkHttp 3 request and response into TransactionState fields and reports the result.
 * inspectAndInstrument records URL, method, headers and sent size. inspectAndInstrumentResponse
 * records status, received size and headers, then ends and reports the transaction.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp3;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;
import com.alibaba.apmplus.agent.android.reporting.NetworkReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttp3TransactionStateUtil extends BaseTransactionStateUtil {

    static void reportTransaction(TransactionState transactionState) {
        NetworkReporter.report(transactionState.end());
    }

    private static void copyRequestHeaders(TransactionState transactionState, Headers headers) {

        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();

        for (final String headerName : headers.names()) {
            // A repeated header keeps only its last value, split on ";" so "gzip;q=1" becomes
            // ["gzip", "q=1"].
            headerMap.put(headerName, Arrays.asList(headers.get(headerName).split(";")));
        }

        transactionState.setRequestHeader(headerMap);
    }


    private static void copyResponseHeaders(TransactionState transactionState, Headers headers) {

        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
        for (final String headerName : headers.names()) {
            headerMap.put(headerName, Arrays.asList(headers.get(headerName).split(";")));
        }

        setResponseHeaderTypeAndrLength(transactionState, headerMap);
    }

    public static final void inspectAndInstrument(TransactionState transactionState, Request request) {
        String method = request.method();

        inspectAndInstrument(transactionState, request.url().toString(), method);


        copyRequestHeaders(transactionState, request.headers());

        // The method match ignores case. The catch covers a POST or PUT with no body and leaves
        // bytes sent unset; a body of unknown size stores -1.
        if ("POST".equals(method.toUpperCase()) || "PUT".equals(method.toUpperCase())) {
            try {
                transactionState.setBytesSent(request.body().contentLength());
            } catch (Throwable e) {
                // ignore errors
            }
        }
    }

    public static void inspectAndInstrumentResponse(TransactionState transactionState, Response response) {
        long byteCount = 0L;
        int statusCode;
        // A null response is recorded as status 500, with 0 bytes and no response headers.
        if (response == null) {
            statusCode = 500;
        } else {
            statusCode = response.code();
            try {
                // OkHttp reports -1 here when the length is unknown; a missing body throws, which
                // leaves the count at 0.
                byteCount = response.body().contentLength();
            } catch (Exception e) {
                // the length stays 0
            }


        }
        if (response != null) {
            copyResponseHeaders(transactionState, response.headers());
        }

        inspectAndInstrumentResponse(transactionState, byteCount, statusCode);

        // Reports on every call, so the caller must check whether the state has already finished.
        reportTransaction(transactionState);

    }

}
