/*
 * Sits between OkHttp 2 and the caller's Callback for an enqueued call. It records the failure or
 * the response into the shared TransactionState, then always forwards to the caller's callback
 * with the same arguments.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Reports the enqueued call's transaction once, then hands the result to the caller's callback.
 */
public class CallbackExtension implements Callback {
    private final Callback impl;
    private final TransactionState transactionState;

    public CallbackExtension(Callback impl, TransactionState transactionState) {
        this.impl = impl;
        this.transactionState = transactionState;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // The error code is written before the completion check, so it is recorded even if the
        // state has already ended.
        BaseTransactionStateUtil.setErrorCodeFromThrowable(transactionState, e);
        if (!transactionState.isComplete()) {
            OkHttp2TransactionStateUtil.endTransaction(transactionState, null);
        }
        // Always reached, whether or not the transaction was ended here.
        impl.onFailure(request, e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // If an earlier path completed the state, the response is passed on without being
        // recorded.
        if (!transactionState.isComplete()) {
            OkHttp2TransactionStateUtil.inspectAndInstrumentResponse(transactionState, response);
        }
        impl.onResponse(response);
    }
}
