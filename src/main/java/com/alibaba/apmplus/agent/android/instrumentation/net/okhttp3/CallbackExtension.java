/*
 * Does the OkHttp 3 version of the enqueue callback wrapping: it records a failure or a response
 * into the shared TransactionState once, then always passes the call and the result on to the
 * caller's Callback.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp3;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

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
    public void onFailure(Call call, IOException e) {
        // Runs before the completion check, so the error code and the throwable are stored even on
        // an already-ended state.
        BaseTransactionStateUtil.setErrorCodeFromThrowable(transactionState, e);
        if (!transactionState.isComplete()) {
            // On failure this path reports the transaction directly; no response details are read.
            OkHttp3TransactionStateUtil.reportTransaction(transactionState);
        }
        impl.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Skipped when the state is already complete, which keeps a response from being recorded
        // twice.
        if (!transactionState.isComplete()) {
            OkHttp3TransactionStateUtil.inspectAndInstrumentResponse(transactionState, response);
        }
        impl.onResponse(call, response);
    }
}
