package com.alibaba.apmplus.agent.android.instrumentation.net.urlconnection;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;

import java.net.HttpURLConnection;

/**
 * Reads the request and response facts of an HttpURLConnection into a TransactionState.
 */
public class UrlConnectionTransactionStateUtil extends BaseTransactionStateUtil {

    public static void inspectAndInstrument(TransactionState transactionState, HttpURLConnection conn) {
        inspectAndInstrument(transactionState, conn.getURL().toString(), conn.getRequestMethod());
    }

    /**
     * A status that cannot be read (no connection) is recorded as 0; the declared length, -1 when
     * unknown, as bytes received.
     */
    public static void inspectAndInstrumentResponse(TransactionState transactionState, HttpURLConnection conn) {
        int statusCode = 0;
        try {
            statusCode = conn.getResponseCode();
        } catch (Throwable e) {
            // no response to read
        }
        long contentLength = -1;
        try {
            contentLength = conn.getContentLength();
        } catch (Throwable e) {
            // length unknown
        }
        inspectAndInstrumentResponse(transactionState, contentLength, statusCode);
    }
}
