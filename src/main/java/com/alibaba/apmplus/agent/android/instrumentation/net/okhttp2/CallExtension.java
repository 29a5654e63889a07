/*
 * Replaces an OkHttp 2 Call with one that records a TransactionState around the wrapped call impl.
 * The state is created lazily with the request's facts. execute records either the response or the
 * IOException on the calling thread. enqueue passes the same state to a CallbackExtension, which
 * records it when OkHttp calls back. cancel and the status queries go straight to impl.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Wraps an OkHttp 2 Call so that its one transaction is recorded and reported once; the call
 * itself runs on the wrapped call.
 */
public class CallExtension extends Call {
    private final Call impl;
    private final Request request;
    /**
     * Volatile so that a state created on one thread is visible to a callback thread; it is null
     * until the first execute or enqueue.
     */
    private volatile TransactionState transactionState;

    CallExtension(OkHttpClient client, Request request, Call impl) {
        super(client, request);
        this.request = request;
        this.impl = impl;
    }

    /**
     * The null check and the assignment are not under a lock. The state holds the request's facts
     * as they were at that first call.
     */
    private TransactionState getTransactionState() {
        if (transactionState == null) {
            transactionState = new TransactionState();
            OkHttp2TransactionStateUtil.inspectAndInstrumentRequest(transactionState, request);
        }
        return transactionState;
    }

    @Override
    public Response execute() throws IOException {
        TransactionState state = getTransactionState();
        Response response;
        try {
            response = impl.execute();
        } catch (IOException e) {
            BaseTransactionStateUtil.setErrorCodeFromThrowable(state, e);
            if (!state.isComplete()) {
                OkHttp2TransactionStateUtil.endTransaction(state, null);
            }
            throw e;
        }
        // The response is recorded only if nothing has completed the state yet; the response is
        // then returned to the caller untouched.
        if (!state.isComplete()) {
            OkHttp2TransactionStateUtil.inspectAndInstrumentResponse(state, response);
        }
        return response;
    }

    @Override
    public void enqueue(Callback responseCallback) {
        // The caller's callback is wrapped together with this call's state, so the asynchronous
        // result lands in the same transaction.
        impl.enqueue(new CallbackExtension(responseCallback, getTransactionState()));
    }

    /**
     * Cancellation and the state queries use impl, because the real request runs there and not in
     * the inherited Call.
     */
    @Override
    public void cancel() {
        impl.cancel();
    }

    @Override
    public boolean isExecuted() {
        return impl.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return impl.isCanceled();
    }
}
