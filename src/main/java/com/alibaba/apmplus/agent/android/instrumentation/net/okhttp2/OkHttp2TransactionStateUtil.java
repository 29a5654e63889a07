package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;
import com.alibaba.apmplus.agent.android.reporting.NetworkReporter;
import com.b.b.q;
import com.b.b.x;
import com.b.b.z;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OkHttp2TransactionStateUtil extends BaseTransactionStateUtil {
    /**
     * Each header name maps to its value split on ';'. For example, "text/html; charset=utf-8"
     * becomes ["text/html", " charset=utf-8"], and the leading space is kept.
     */
    private static void copyRequestHeaders(TransactionState transactionState, q headers) {

        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();

        for (final String headerName : headers.b()) {
            headerMap.put(headerName, Arrays.asList(headers.a(headerName).split(";")));
        }

        transactionState.setRequestHeader(headerMap);
    }

    static void inspectAndInstrumentRequest(TransactionState transactionState, x request) {
        String method = request.d();
        inspectAndInstrument(transactionState, request.a().toString(), method);
        // The method is upper-cased, so "post" also counts. Bytes sent are only recorded for POST
        // and PUT. Any failure while reading the length leaves bytes sent as it was, and the
        // headers are still copied.
        if ("POST".equals(method.toUpperCase()) || "PUT".equals(method.toUpperCase())) {
            try {
                transactionState.setBytesSent(request.f().b());
            } catch (Throwable e) {
                // ignore errors
            }
        }
        copyRequestHeaders(transactionState, request.e());
    }

    /**
     * Headers are copied first, then the size and status are recorded. Ending and reporting come
     * last, with no check for completion.
     */
    static void inspectAndInstrumentResponse2(TransactionState transactionState, z response) {
        copyResponseHeaders(transactionState, response.e());
        long byteCount = (int) response.f().contentLength();
        int statusCode = response.c();
        inspectAndInstrumentResponse(transactionState, (int) byteCount, statusCode);
        endTransaction(transactionState, response);
    }

    private static void copyResponseHeaders(TransactionState transactionState, q headers) {

        Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
        for (final String headerName : headers.b()) {
            headerMap.put(headerName, Arrays.asList(headers.a(headerName).split(";")));
        }

        setResponseHeaderTypeAndrLength(transactionState, headerMap);
    }

    /**
     * The response argument is not used. Every call ends the state and reports it.
     */
    static void endTransaction(TransactionState transactionState, z response) {
        NetworkReporter.report(transactionState.end());
    }

}
