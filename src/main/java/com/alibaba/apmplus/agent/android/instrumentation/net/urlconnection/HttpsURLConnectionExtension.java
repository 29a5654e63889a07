/*
 * Presents an HttpsURLConnection whose HTTP-level members are all forwarded to impl, an
 * HttpURLConnectionExtension built around the same connection, while certificate, principal,
 * cipher, hostname-verifier and socket-factory members go to wrappedConnection. The two paths
 * share one underlying connection, so settings made through either one reach the same request. The
 * inherited base is given only the URL; none of the members overridden here reads or writes its
 * state.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.urlconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTPS twin of HttpURLConnectionExtension: the HTTP calls go through an inner
 * HttpURLConnectionExtension, which records the transaction; the TLS calls go to the wrapped
 * connection.
 */
public class HttpsURLConnectionExtension extends HttpsURLConnection {
    /**
     * The original connection. It is used only for the TLS-specific members that impl's
     * HttpURLConnection type lacks.
     */
    private final HttpsURLConnection wrappedConnection;
    /**
     * Built from wrappedConnection, so the HTTP and TLS paths act on one underlying connection.
     */
    private final HttpURLConnectionExtension impl;

    public HttpsURLConnectionExtension(HttpsURLConnection connection) {
        // The superclass constructor requires a URL; the one taken from the wrapped connection
        // keeps getURL-style state consistent.
        super(connection.getURL());
        wrappedConnection = connection;
        impl = new HttpURLConnectionExtension(connection);
    }

    /**
     * Request headers go through impl, so they are set on the shared connection before connect;
     * getRequestProperties later reads them back the same way.
     */
    @Override
    public void addRequestProperty(String field, String newValue) {
        impl.addRequestProperty(field, newValue);
    }

    /**
     * Opening and closing the connection are routed through impl, like every other HTTP member,
     * rather than through the inherited class.
     */
    @Override
    public void connect() throws IOException {
        impl.connect();
    }

    @Override
    public void disconnect() {
        impl.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return impl.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return impl.getConnectTimeout();
    }

    /**
     * Both getContent overloads return whatever impl produces; the class-array form passes the
     * caller's preferred types unchanged.
     */
    @Override
    public Object getContent() throws IOException {
        return impl.getContent();
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        return impl.getContent(types);
    }

    @Override
    public String getContentEncoding() {
        return impl.getContentEncoding();
    }

    /**
     * Reports impl's value; by the URLConnection contract -1 means the length is unknown.
     */
    @Override
    public int getContentLength() {
        return impl.getContentLength();
    }

    @Override
    public String getContentType() {
        return impl.getContentType();
    }

    @Override
    public long getDate() {
        return impl.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return impl.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return impl.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return impl.getDoOutput();
    }

    /**
     * The error body stream comes from impl, the same source getInputStream uses for successful
     * responses.
     */
    @Override
    public InputStream getErrorStream() {
        return impl.getErrorStream();
    }

    @Override
    public long getExpiration() {
        return impl.getExpiration();
    }

    /**
     * Positional header access follows the URLConnection convention: index 0 is commonly the
     * status line, with key null from getHeaderFieldKey(0).
     */
    @Override
    public String getHeaderField(int pos) {
        return impl.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(String key) {
        return impl.getHeaderField(key);
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        return impl.getHeaderFieldDate(field, defaultValue);
    }

    /**
     * Returns the header parsed as an int, or defaultValue when it is missing or not numeric. For
     * example, "Content-Length: 512" gives 512.
     */
    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        return impl.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        return impl.getHeaderFieldKey(posn);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return impl.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return impl.getIfModifiedSince();
    }

    /**
     * Response and request body streams come from impl, so reads and writes go to the wrapped
     * connection.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return impl.getInputStream();
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return impl.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return impl.getLastModified();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return impl.getOutputStream();
    }

    @Override
    public Permission getPermission() throws IOException {
        return impl.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return impl.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return impl.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return impl.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return impl.getRequestProperty(field);
    }

    /**
     * Status and message come from impl; by the HttpURLConnection contract reading them sends the
     * request if it has not been sent yet.
     */
    @Override
    public int getResponseCode() throws IOException {
        return impl.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return impl.getResponseMessage();
    }

    @Override
    public URL getURL() {
        return impl.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return impl.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        impl.setAllowUserInteraction(newValue);
    }

    /**
     * Chunked and fixed-length streaming modes are forwarded; by the HttpURLConnection contract
     * they must be chosen before the output stream is opened.
     */
    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        impl.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        impl.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        impl.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        impl.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        impl.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        impl.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        impl.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        impl.setReadTimeout(timeoutMillis);
    }

    /**
     * ProtocolException from impl propagates unchanged, for example for a method name the
     * connection does not accept.
     */
    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        impl.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        impl.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        impl.setUseCaches(newValue);
    }

    /**
     * Uses impl's text rather than the base class's, which was built only from the URL.
     */
    @Override
    public String toString() {
        return impl.toString();
    }

    @Override
    public boolean usingProxy() {
        return impl.usingProxy();
    }

    /**
     * TLS session queries go straight to the original connection; SSLPeerUnverifiedException
     * passes through to the caller when the peer has not been verified.
     */
    @Override
    public String getCipherSuite() {
        return wrappedConnection.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return wrappedConnection.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return wrappedConnection.getServerCertificates();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return wrappedConnection.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return wrappedConnection.getLocalPrincipal();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return wrappedConnection.getHostnameVerifier();
    }

    /**
     * Set on wrappedConnection, which impl also drives, so the verifier applies to the handshake
     * impl triggers.
     */
    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        wrappedConnection.setHostnameVerifier(hostnameVerifier);
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return wrappedConnection.getSSLSocketFactory();
    }

    /**
     * Like the hostname verifier, the socket factory is stored on the shared wrapped connection.
     */
    @Override
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        wrappedConnection.setSSLSocketFactory(sslSocketFactory);
    }
}
