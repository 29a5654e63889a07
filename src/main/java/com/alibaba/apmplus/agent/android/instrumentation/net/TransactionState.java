/*
 * Mutable transaction record that the client wrappers fill in: the request facts first, then the
 * response facts or an error, and finally end(). The clock starts when the object is built. end()
 * and isComplete share this object's lock, so completion is set only once, and the callers test
 * isComplete to avoid recording a result twice.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A transaction being recorded. It starts when created and ends once, at end().
 */
public class TransactionState extends TransactionData {
    /**
     * Shared by every instance, so two transactions created in the same millisecond still get
     * distinct context names.
     */
    private static final AtomicLong counter = new AtomicLong();
    private String carrier;
    private String wanType;
    /**
     * Becomes true on any setBytesSent call, even one with 0, and never goes back to false.
     */
    private boolean sent;
    /**
     * Read and written only inside the synchronized isComplete and end.
     */
    private boolean complete;

    /**
     * For example, a start of 1000 on the third instance gives "apm_1000_3". CallExtension builds
     * its state lazily, so the clock starts at the first execute or enqueue.
     */
    public TransactionState() {
        startTime = System.currentTimeMillis();
        // names this transaction's cached bodies
        context = "apm_" + startTime + "_" + counter.incrementAndGet();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setWanType(String wanType) {
        this.wanType = wanType;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * This is the only setter that touches another field: it also sets sent.
     */
    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
        this.sent = true;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setRequestHeader(Map<String, List<String>> requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setResponseHeader(Map<String, List<String>> responseHeader) {
        this.responseHeader = responseHeader;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setRequestFilePath(String path) {
        this.requestBodyFile = path;
    }

    public void setResponseFilePath(String path) {
        this.responseBodyFile = path;
    }

    public boolean isSent() {
        return sent;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /**
     * Stops the clock the first time; later calls change nothing.
     */
    public synchronized TransactionState end() {
        if (!complete) {
            endTime = System.currentTimeMillis();
            complete = true;
        }
        return this;
    }
}
