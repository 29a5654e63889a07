package com.alibaba.apmplus.agent.android.instrumentation.net;

import com.alibaba.apmplus.agent.android.AgentConfig;
import com.alibaba.apmplus.agent.android.exception.ExceptionHelper;

import java.util.List;
import java.util.Map;

/**
 * Fills a TransactionState; the client-specific utils add what their request and response types
 * offer.
 */
public class BaseTransactionStateUtil {

    public static void inspectAndInstrument(TransactionState transactionState, String url, String httpMethod) {
        transactionState.setUrl(url);
        transactionState.setHttpMethod(httpMethod);
        transactionState.setCarrier(AgentConfig.getCarrier());
        transactionState.setWanType(AgentConfig.getWanType());
    }

    /**
     * A negative byte count means unknown and leaves bytes received as they were.
     */
    public static void inspectAndInstrumentResponse(TransactionState transactionState, long bytesReceived, int statusCode) {
        if (bytesReceived >= 0) {
            transactionState.setBytesReceived(bytesReceived);
        }
        transactionState.setStatusCode(statusCode);
    }

    public static void setErrorCodeFromThrowable(TransactionState transactionState, Throwable throwable) {
        transactionState.setErrorCode(ExceptionHelper.toErrorCode(throwable));
        transactionState.setThrowable(throwable);
    }

    /**
     * Stores the response headers; a numeric Content-Length among them is taken as bytes received.
     */
    public static void setResponseHeaderTypeAndrLength(TransactionState transactionState, Map<String, List<String>> headers) {
        transactionState.setResponseHeader(headers);
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Content-Length".equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                try {
                    transactionState.setBytesReceived(Long.parseLong(header.getValue().get(0).trim()));
                } catch (NumberFormatException e) {
                    // keeps the count it had
                }
            }
        }
    }
}
