/*
 * Wraps an OkHttp 3 Call so each run is measured. A TransactionState is made on first use and
 * filled from the request; then the response or IOException is recorded, and the state is ended
 * and reported unless already complete. Synchronous runs are handled here, while asynchronous ones
 * hand the state to CallbackExtension along with the caller's callback. Cancel and status queries
 * go straight to the wrapped call.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp3;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class CallExtension implements Call {
    private Call call;
    private OkHttpClient client;
    private Request request;
    /**
     * Volatile, so a state assigned on one thread is visible to reads of this field from another.
     */
    private volatile TransactionState transactionState;

    CallExtension(OkHttpClient client, Request request, Call call) {
        this.client = client;
        this.request = request;
        this.call = call;
    }

    /**
     * Creates the state only when none exists, but fills it from the request on every call. As a
     * result, execute records the request twice: once up front and again while recording the
     * response or error.
     */
    private TransactionState getOrCreateState() {
        if (transactionState == null) {
            transactionState = new TransactionState();
        }
        OkHttp3TransactionStateUtil.inspectAndInstrument(transactionState, request);
        return transactionState;
    }

    private void inspectResponse(Response response) {
        TransactionState transactionState = getOrCreateState();

        // A completed state is left alone, so no response is recorded into a transaction that has
        // already ended.
        if (!transactionState.isComplete()) {
            OkHttp3TransactionStateUtil.inspectAndInstrumentResponse(transactionState, response);
        }
    }

    private void handleError(Throwable error) {
        TransactionState transactionState = getOrCreateState();

        // The error code is set even when the state is complete; only the report is skipped in
        // that case.
        BaseTransactionStateUtil.setErrorCodeFromThrowable(transactionState, error);
        if (!transactionState.isComplete()) {
            OkHttp3TransactionStateUtil.reportTransaction(transactionState);
        }
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public void enqueue(Callback responseCallback) {
        call.enqueue(new CallbackExtension(responseCallback, getOrCreateState()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallExtension that = (CallExtension) o;

        if (transactionState != null ? !transactionState.equals(that.transactionState) : that.transactionState != null)
            return false;
        if (client != null ? !client.equals(that.client) : that.client != null)
            return false;
        if (request != null ? !request.equals(that.request) : that.request != null)
            return false;
        return call != null ? call.equals(that.call) : that.call == null;

    }

    @Override
    public Response execute() throws IOException {
        // Creating the state before the network call means it exists and holds the request even if
        // execute throws.
        getOrCreateState();
        try {
            Response response = call.execute();
            inspectResponse(response);

            return response;
        } catch (IOException e) {
            handleError(e);
            throw e;
        }
    }

    public Call getImpl() {
        return call;
    }

    /**
     * Includes transactionState, which is null until the first execute or enqueue. A hash taken
     * before a run therefore differs from one taken after, and equals changes in the same way.
     */
    @Override
    public int hashCode() {
        int result;
        result = transactionState != null ? transactionState.hashCode() : 0;
        result = 31 * result + (client != null ? client.hashCode() : 0);
        result = 31 * result + (request != null ? request.hashCode() : 0);
        result = 31 * result + (call != null ? call.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public Request request() {
        return call.request();
    }
}
