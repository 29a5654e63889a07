/*
 * Wraps a Retrofit Client so that each call is recorded and reported. execute records the request
 * into a new TransactionState and passes a rebuilt request to the wrapped client. It then returns
 * a rebuilt response whose body is a ContentBufferingTypedInput tied to that state's context. The
 * response is recorded only while the state is incomplete. An IOException from the wrapped client
 * sets an error code, ends and reports the state, and is then rethrown. The request and
 * transactionState fields belong to the instance and are reset at the start of every execute.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.retrofit;

import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;

import java.io.IOException;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;

public class ClientExtension implements Client {

    private volatile TransactionState transactionState;
    /**
     * Receives every delegated call; it is set only in the constructor.
     */
    private Client wrappedClient;
    private Request request;

    public ClientExtension(Client client) {
        super();
        wrappedClient = client;
    }

    /**
     * Created lazily for the current request; execute resets it, so each request gets its own
     * state. Reads this.request, so execute must set it before the first call.
     */
    private TransactionState getTransactionState() {
        if (transactionState == null) {
            this.transactionState = new TransactionState();
            RetrofitTransactionStateUtil.recordRequest(transactionState, this.request);
        }

        return transactionState;
    }

    /**
     * 复制一份待执行的请求
     *
     * @param request 待包装的请求
     * @return 复制出的请求
     */
    private Request copyRequest(Request request) {
        // Builds a new Request object from the same method, URL, headers and body, so the wrapped
        // client gets a different Request instance than the caller passed in.
        return new Request(
                request.getMethod(),
                request.getUrl(),
                request.getHeaders(),
                request.getBody());
    }

    /**
     * 记录响应结果
     *
     * @param response 请求响应结果
     */
    private void recordResponse(Response response) {
        // The isComplete guard keeps one state from being recorded and reported twice.
        // getTransactionState may first create the state and record the stored request into it.
        if (!getTransactionState().isComplete()) {
            RetrofitTransactionStateUtil.recordResponse(getTransactionState(), response);
        }
    }

    private void recordError(Throwable t) {
        recordError(this.getTransactionState(), t);
    }

    private void recordError(TransactionState transactionState, Throwable t) {
        BaseTransactionStateUtil.setErrorCodeFromThrowable(transactionState, t);
        // Only an incomplete state is finished. end() is invoked as part of this check, and
        // finishResponse, with no response, runs only when end() returns a state.
        if (!transactionState.isComplete() && transactionState.end() != null) {
            RetrofitTransactionStateUtil.finishResponse(transactionState, null);
        }
    }

    /**
     * retrofit 执行请求时会进入该方法
     *
     * @param request httpRequest
     * @return 包装过后的请求响应
     * @throws IOException 请求执行过程发生异常
     */
    @Override
    public Response execute(Request request) throws IOException {
        // Kept for getTransactionState; this call records into its own local state below.
        this.request = request;
        this.transactionState = null;
        // The request, the response and any error for this call all go into this local state, so a
        // second execute on the same instance cannot swap it out mid-call.
        TransactionState state = new TransactionState();
        try {
            RetrofitTransactionStateUtil.recordRequest(state, request);
            Response response = wrappedClient.execute(copyRequest(request));
            // The response is rebuilt only to replace its body with a ContentBufferingTypedInput
            // keyed by this state's context. URL, status, reason and headers are passed through
            // unchanged.
            Response extendedResponse = new Response(
                    response.getUrl(),
                    response.getStatus(),
                    response.getReason(),
                    response.getHeaders(),
                    new ContentBufferingTypedInput(response.getBody(),
                            state.getContext())
            );
            if (!state.isComplete()) {
                // recordResponse asks the wrapped body for length(), which opens the buffered
                // stream and uses available(). The body stream is therefore opened here, before
                // the caller reads it.
                RetrofitTransactionStateUtil.recordResponse(state, extendedResponse);
            }
            return extendedResponse;
        } catch (IOException iOException) {
            // Sets the error code and reports the state, and the original exception still reaches
            // Retrofit.
            recordError(state, iOException);
            throw iOException;
        }
    }
}
