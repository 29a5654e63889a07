/*
 * Wraps an HttpURLConnection, delegates every call to it, and keeps one TransactionState per
 * wrapper. getTransactionState creates that state lazily from the wrapped connection, and connect
 * adds the request headers to it. recordResponseHeaders ends the state and reports it. Request and
 * response bodies pass through CachingOutputStream and CachingInputStream. Their listeners, on
 * completion or error, set byte counts, bodies and cache paths, and for the response they also end
 * and report the state. Header and content getters call inspectResponse after delegating.
 * IOExceptions are recorded as errors and then rethrown.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.urlconnection;

import com.alibaba.apmplus.agent.android.cache.CachingInputStream;
import com.alibaba.apmplus.agent.android.cache.CachingOutputStream;
import com.alibaba.apmplus.agent.android.cache.StreamConfig;
import com.alibaba.apmplus.agent.android.cache.StreamListener;
import com.alibaba.apmplus.agent.android.util.StreamUtils;
import com.alibaba.apmplus.agent.android.instrumentation.net.BaseTransactionStateUtil;
import com.alibaba.apmplus.agent.android.instrumentation.net.TransactionState;
import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.alibaba.apmplus.agent.android.reporting.NetworkReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpURLConnectionExtension extends HttpURLConnection {
    private final HttpURLConnection wrappedConnection;
    /**
     * Holds only values added through addRequestProperty. setRequestProperty goes straight to the
     * wrapped connection, so connect records only the added properties.
     */
    private final Map<String, List<String>> requestHeaders;
    /**
     * Stays null until getTransactionState runs. Both listeners read this field directly, so they
     * rely on the stream getters having created it before attaching them.
     */
    private volatile TransactionState transactionState;
    /**
     * Set by getInputStream. While it is null, finishResponseBody records nothing.
     */
    private volatile CachingInputStream responseStream = null;
    private static final Logger logger = LoggerManager.getLogger();
    private final StreamListener responseListener = new StreamListener() {
        // Fills the state from the finished response stream and then completes it through
        // recordResponseHeaders.
        private void finishResponseBody() {
            if (responseStream != null) {
                // record how many bytes we read
                long contentLength = responseStream.getCount();

                // prefer the content length declared by the connection when it reports one
                long expectedContentLength = wrappedConnection.getContentLength();
                // Example: if the connection declares 1024 bytes and 800 were read, 1024 is
                // recorded. A declared 0 or -1 keeps the 800 counted.
                if (expectedContentLength > 0) {
                    contentLength = expectedContentLength;
                }

                // getResponseCodeSafely yields 0 instead of throwing inside a stream callback.
                transactionState.setStatusCode(getResponseCodeSafely());
                transactionState.setBytesReceived(contentLength);
                // Reading the cached copy can fail. That failure only leaves the response body
                // unset and does not affect the caller's stream.
                try {
                    String response = StreamUtils.readAsString(responseStream.getCachedStream());
                    transactionState.setResponseBody(response);
                } catch (Throwable e) {
                }
                transactionState.setResponseFilePath(responseStream.getCachePath());
                // Ends and reports the state, so the response side is finished here.
                recordResponseHeaders(transactionState);
            }
        }

        @Override
        public void streamComplete() {
            if (!transactionState.isComplete()) {
                finishResponseBody();
            }
        }

        @Override
        public void streamError(Throwable e) {
            if (!transactionState.isComplete()) {
                finishResponseBody();
            }
            // Sets the error code from the throwable. recordError ends and reports only if the
            // state is still incomplete.
            recordError(e);
        }
    };
    private CachingOutputStream requestStream = null;
    private final StreamListener requestListener = new StreamListener() {
        // Records the request side. It does not end or report the state; that happens on the
        // response side.
        private void finishRequestBody() {
            // A numeric "Content-Length" property overrides the counted bytes, and a non-numeric
            // one keeps the count.
            String contentLength = wrappedConnection.getRequestProperty("Content-Length");
            // Example: a "Content-Length" of "512" with 300 bytes written records 512. A value of
            // "abc" keeps 300.
            long bytesOut = requestStream.getCount();
            if (contentLength != null) {
                try {
                    bytesOut = Long.parseLong(contentLength);
                } catch (NumberFormatException e) {
                }
            }
            transactionState.setBytesSent(bytesOut);
            try {
                String requestBody = StreamUtils.readAsString(requestStream.getCachedStream());
                transactionState.setRequestBody(requestBody);
            } catch (Throwable e) {
            }
            transactionState.setRequestFilePath(requestStream.getCachePath());
        }

        @Override
        public void streamComplete() {
            // The isSent guard keeps the request body from being recorded twice.
            if (!transactionState.isSent()) {
                finishRequestBody();
            }
        }

        @Override
        public void streamError(Throwable e) {
            if (!transactionState.isSent()) {
                finishRequestBody();
            }
            recordError(e);
        }
    };

    public HttpURLConnectionExtension(HttpURLConnection connection) {
        super(connection.getURL());
        wrappedConnection = connection;
        requestHeaders = new HashMap<String, List<String>>();
    }

    /**
     * Returns 0 when the wrapped getResponseCode throws, for callers that must not throw.
     */
    private final int getResponseCodeSafely() {
        int code = 0;

        try {
            code = wrappedConnection.getResponseCode();
        } catch (Throwable t) {
            // do nothing
        }
        return code;
    }

    /**
     * The state is filled from the wrapped connection only once, when it is created. Public
     * methods that touch the transaction call this before delegating, so a state exists before any
     * listener or error path reads the field.
     */
    private TransactionState getTransactionState() {
        if (transactionState == null) {
            this.transactionState = new TransactionState();
            UrlConnectionTransactionStateUtil.inspectAndInstrument(transactionState, wrappedConnection);
        }

        return transactionState;
    }

    /**
     * The parameter shadows the field, so assigning the result of end() changes only the local.
     * The field keeps pointing at the original state.
     */
    private void recordResponseHeaders(TransactionState transactionState) {
        transactionState.setResponseHeader(wrappedConnection.getHeaderFields());
        transactionState = transactionState.end();
        NetworkReporter.report(transactionState);
    }

    /**
     * Creates the state if needed, so an error before any other call is still recorded. Response
     * details are read and reported only while the state is incomplete.
     */
    private void recordError(Throwable t) {
        TransactionState transactionState = this.getTransactionState();
        BaseTransactionStateUtil.setErrorCodeFromThrowable(transactionState, t);
        if (!transactionState.isComplete()) {
            UrlConnectionTransactionStateUtil.inspectAndInstrumentResponse(transactionState, wrappedConnection);
            this.recordResponseHeaders(transactionState);
        }
    }

    /**
     * Reads response details from the wrapped connection until the state completes. Both
     * getTransactionState calls return the same object once it exists.
     */
    private void inspectResponse() {
        if (!getTransactionState().isComplete()) {
            UrlConnectionTransactionStateUtil.inspectAndInstrumentResponse(getTransactionState(), wrappedConnection);
        }
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        if (requestHeaders != null) {
            List<String> values = null;
            // Appends to any earlier list. For example, adding "Accept" twice keeps both values in
            // order. Each value is also forwarded to the wrapped connection.
            if (requestHeaders.containsKey(field)) {
                values = requestHeaders.get(field);
            } else {
                values = new ArrayList<String>();
            }

            values.add(newValue);
            requestHeaders.put(field, values);
            wrappedConnection.addRequestProperty(field, newValue);
        }
    }

    @Override
    public void connect() throws IOException {
        // The state is created before connecting, so a connect failure can be recorded against it.
        TransactionState transactionState = getTransactionState();
        try {
            if (requestHeaders != null) {
                transactionState.setRequestHeader(requestHeaders);
            }
            wrappedConnection.connect();
        } catch (IOException ioe) {
            recordError(ioe);
            throw ioe;
        }
    }

    @Override
    public void disconnect() {
        // Reports a state that was started but never completed, such as a response never fully
        // read. It creates no state if none exists.
        if (transactionState != null && !transactionState.isComplete()) {
            recordResponseHeaders(transactionState);
        }
        wrappedConnection.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return wrappedConnection.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return wrappedConnection.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        Object content;
        getTransactionState();
        try {
            content = wrappedConnection.getContent();
        } catch (IOException ioe) {
            recordError(ioe);
            throw ioe;
        }

        int contentLength = wrappedConnection.getContentLength();
        // A length of -1, meaning unknown, leaves the state open, to be completed later by
        // disconnect or a stream listener.
        if (contentLength >= 0) {
            final TransactionState transactionState = getTransactionState();
            if (!transactionState.isComplete()) {
                transactionState.setBytesReceived(contentLength);  // payload size reported by the connection
                recordResponseHeaders(transactionState);
            }
        }
        return content;
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        Object content;
        getTransactionState();
        try {
            content = wrappedConnection.getContent(types);
        } catch (IOException ioe) {
            recordError(ioe);
            throw ioe;
        }

        inspectResponse();
        return content;
    }

    @Override
    public String getContentEncoding() {
        getTransactionState();
        String contentEncoding = wrappedConnection.getContentEncoding();
        inspectResponse();
        return contentEncoding;
    }

    @Override
    public int getContentLength() {
        getTransactionState();
        int contentLength = wrappedConnection.getContentLength();
        inspectResponse();
        return contentLength;
    }

    @Override
    public String getContentType() {
        getTransactionState();
        String contentType = wrappedConnection.getContentType();
        inspectResponse();
        return contentType;
    }

    @Override
    public long getDate() {
        getTransactionState();
        long ts = wrappedConnection.getDate();
        inspectResponse();
        return ts;
    }

    @Override
    public boolean getDefaultUseCaches() {
        return wrappedConnection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return wrappedConnection.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return wrappedConnection.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        TransactionState state = getTransactionState();
        InputStream es = null;
        try {
            InputStream wrapped = wrappedConnection.getErrorStream();
            // The error stream gets caching but no listener, so reading it does not complete or
            // report the state.
            es = wrapped == null ? null : new CachingInputStream(wrapped, new StreamConfig(state.getContext(),true));
        } catch (Exception e) {
            //数据流缓存异常不影响正常流程，所以不进行抛出
            logger.errorMessage(e.toString());
            // If wrapping fails, the caller gets the raw error stream from a second call to the
            // wrapped connection.
            es = wrappedConnection.getErrorStream();
        }
        return es;
    }

    @Override
    public long getExpiration() {
        getTransactionState();
        long exp = wrappedConnection.getExpiration();
        inspectResponse();
        return exp;
    }

    @Override
    public String getHeaderField(int pos) {
        getTransactionState();
        String headerField = wrappedConnection.getHeaderField(pos);
        inspectResponse();
        return headerField;
    }

    @Override
    public String getHeaderField(String key) {
        getTransactionState();
        String headerField = wrappedConnection.getHeaderField(key);
        inspectResponse();
        return headerField;
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        getTransactionState();
        long date = wrappedConnection.getHeaderFieldDate(field, defaultValue);
        inspectResponse();
        return date;
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        getTransactionState();
        int result = wrappedConnection.getHeaderFieldInt(field, defaultValue);
        inspectResponse();
        return result;
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        getTransactionState();
        String key = wrappedConnection.getHeaderFieldKey(posn);
        inspectResponse();
        return key;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        getTransactionState();
        Map<String, List<String>> fields = wrappedConnection.getHeaderFields();
        inspectResponse();
        return fields;
    }

    @Override
    public long getIfModifiedSince() {
        getTransactionState();
        long modifiedSince = wrappedConnection.getIfModifiedSince();
        inspectResponse();
        return modifiedSince;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream inputStream;
        TransactionState state = getTransactionState();
        try {
            // Wrapping and inspection sit inside the try block, so a failing getInputStream is
            // recorded. The listener is attached afterwards, so only a successfully opened stream
            // reports on completion.
            responseStream = new CachingInputStream(wrappedConnection.getInputStream(), new StreamConfig(state.getContext(),true));
            UrlConnectionTransactionStateUtil.inspectAndInstrumentResponse(state, wrappedConnection);
        } catch (IOException ioe) {
            recordError(ioe);
            throw ioe;
        }
        responseStream.setListener(responseListener);
        inputStream = responseStream;
        return inputStream;
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return wrappedConnection.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        getTransactionState();
        long modified = wrappedConnection.getLastModified();
        inspectResponse();
        return modified;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream outputStream;
        TransactionState state = getTransactionState();
        try {
            // Only a successfully opened stream gets requestListener, which records bytes sent and
            // the body once the stream completes or fails.
            requestStream = new CachingOutputStream(wrappedConnection.getOutputStream(), new StreamConfig(state.getContext(),true));
        } catch (IOException ioe) {
            recordError(ioe);
            throw ioe;
        }
        requestStream.setListener(requestListener);
        outputStream = requestStream;
        return outputStream;
    }

    @Override
    public Permission getPermission() throws IOException {
        return wrappedConnection.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return wrappedConnection.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return wrappedConnection.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return wrappedConnection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return wrappedConnection.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        int responseCode;
        getTransactionState();
        try {
            // A failure here, such as a refused connection, is recorded against the state before
            // it propagates.
            responseCode = wrappedConnection.getResponseCode();
        } catch (IOException ioe) {
            recordError(ioe);
            throw ioe;
        }
        inspectResponse();
        return responseCode;
    }

    @Override
    public String getResponseMessage() throws IOException {
        String responseMessage;
        getTransactionState();
        try {
            responseMessage = wrappedConnection.getResponseMessage();
        } catch (IOException ioe) {
            recordError(ioe);
            throw ioe;
        }
        inspectResponse();
        return responseMessage;
    }

    @Override
    public URL getURL() {
        return wrappedConnection.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return wrappedConnection.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        wrappedConnection.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        wrappedConnection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        wrappedConnection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        wrappedConnection.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        wrappedConnection.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        wrappedConnection.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        wrappedConnection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        wrappedConnection.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        wrappedConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        wrappedConnection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // ProtocolException is an IOException. It is recorded, creating the state if needed, and
        // then rethrown.
        try {
            wrappedConnection.setRequestMethod(method);
        } catch (ProtocolException pe) {
            recordError(pe);
            throw pe;
        }
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        wrappedConnection.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        wrappedConnection.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        return wrappedConnection.toString();
    }

    @Override
    public boolean usingProxy() {
        return wrappedConnection.usingProxy();
    }
}
