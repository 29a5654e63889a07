/*
 * Copies an OkHttp 2 request and response into a TransactionState. Request inspection records URL,
 * method, sent size and headers. Response inspection records headers, received size and status,
 * then ends the transaction and hands it to NetworkReporter.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;
import com.alibaba.apmplus.agent.android.reporting.NetworkReporter;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OkHttp2TransactionStateUtil extends BaseTransactionStateUtil {
    private static void copyRequestHeaders(TransactionState transactionState, Headers headers) {

        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();

        for (final String headerName : headers.names()) {
            // A repeated header keeps only its last value, split on ";" with spaces intact, so
            // "text/html; charset=utf-8" becomes ["text/html", " charset=utf-8"].
            headerMap.put(headerName, Arrays.asList(headers.get(headerName).split(";")));
        }

        transactionState.setRequestHeader(headerMap);
    }

    static void inspectAndInstrumentRequest(TransactionState transactionState, Request request) {
        String method = request.method();
        inspectAndInstrument(transactionState, request.httpUrl().toString(), method);
        // The method match ignores case, so "post" counts. The catch covers a missing body or an
        // unreadable length and leaves bytes sent unset.
        if ("POST".equals(method.toUpperCase()) || "PUT".equals(method.toUpperCase())) {
            try {
                transactionState.setBytesSent(request.body().contentLength());
            } catch (Throwable e) {
                // ignore errors
            }
        }
        copyRequestHeaders(transactionState, request.headers());
    }

    static void inspectAndInstrumentResponse(TransactionState transactionState, Response response) {
        copyResponseHeaders(transactionState, response.headers());
        long byteCount = -1;
        try {
            // The cast keeps only the low 32 bits, so 3,000,000,000 bytes becomes -1,294,967,296.
            // Only IOException is caught, so a response with no body throws here.
            byteCount = (int) response.body().contentLength();
        } catch (IOException e) {
            // the length stays unknown
        }
        int statusCode = response.code();
        inspectAndInstrumentResponse(transactionState, byteCount, statusCode);
        endTransaction(transactionState, response);
    }

    private static void copyResponseHeaders(TransactionState transactionState, Headers headers) {

        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
        for (final String headerName : headers.names()) {
            headerMap.put(headerName, Arrays.asList(headers.get(headerName).split(";")));
        }

        setResponseHeaderTypeAndrLength(transactionState, headerMap);
    }

    static void endTransaction(TransactionState transactionState, Response response) {
        NetworkReporter.report(transactionState.end());
    }

}
