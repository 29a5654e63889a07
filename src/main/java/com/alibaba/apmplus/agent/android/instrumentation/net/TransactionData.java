/*
 * Read-only view of one recorded network transaction. TransactionState, its subclass, writes these
 * protected fields while a call runs and stamps the start and end times. Readers get the raw
 * fields plus two derived values: the timestamp, which is simply the start time, and the elapsed
 * time.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net;

import java.util.List;
import java.util.Map;

/**
 * What one network transaction recorded, as NetworkReporter reads it.
 */
public class TransactionData {
    protected String url;
    protected String httpMethod;
    protected int statusCode;
    /**
     * Starts at -1 and keeps that value unless setErrorCode is called on the TransactionState.
     */
    protected int errorCode = -1;
    protected Throwable throwable;
    protected long bytesSent;
    protected long bytesReceived;
    /**
     * Both times are System.currentTimeMillis values set by TransactionState: start in its
     * constructor, end in end().
     */
    protected long startTime;
    protected long endTime;
    protected Map<String, List<String>> requestHeader;
    protected Map<String, List<String>> responseHeader;
    protected String requestBody;
    protected String responseBody;
    protected String requestBodyFile;
    protected String responseBodyFile;
    /**
     * A per-transaction name of the form "apm_<startTime>_<counter>", built by the
     * TransactionState constructor.
     */
    protected String context;

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimestamp() {
        return getStartTime();
    }

    /**
     * Milliseconds from the start to the end of the transaction.
     */
    public long getTotalTime() {
        // Meaningful only after end(). For example, start 1000 and end 1250 give 250. Before end()
        // has run, endTime is still 0, so the result is minus the start time.
        return endTime - startTime;
    }

    public Map<String, List<String>> getRequestHeader() {
        return requestHeader;
    }

    public Map<String, List<String>> getResponseHeader() {
        return responseHeader;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getRequestBodyFile() {
        return requestBodyFile;
    }

    public String getResponseBodyFile() {
        return responseBodyFile;
    }

    public String getContext() {
        return context;
    }
}
