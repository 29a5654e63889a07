package com.alibaba.apmplus.agent.android.instrumentation.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP or HTTPS server on 127.0.0.1 for the instrumentation tests. /ok answers 200 with BODY,
 * /missing 404 with MISSING, /echo 200 with the request body, /chunked 200 with BODY chunked.
 * The HTTPS key is self-signed, made by keytool at test time; clientContext() trusts it.
 */
public final class LoopbackServer {
    /**
     * Tests compare response bodies and report sizes against this value and MISSING; "hello apm"
     * is 9 bytes.
     */
    public static final String BODY = "hello apm";
    public static final String MISSING = "no such page";
    /**
     * Must equal the -storepass and -keypass values given to keytool, or ks.load and kmf.init
     * fail.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * Null until the first keyStore() call; then shared by every server and client context in the
     * JVM.
     */
    private static KeyStore keyStore;

    private final HttpServer server;
    private final String scheme;

    private LoopbackServer(HttpServer server, String scheme) {
        this.server = server;
        this.scheme = scheme;
        // One context at "/" receives every path, so any path other than the three named ones
        // falls through to the 404 reply.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The whole request body is read before replying, which lets /echo return it and
                // drains the request on the other paths.
                byte[] request = read(exchange.getRequestBody());
                if (path.equals("/ok")) {
                    reply(exchange, 200, BODY.getBytes(StandardCharsets.UTF_8), false);
                } else if (path.equals("/echo")) {
                    reply(exchange, 200, request, false);
                } else if (path.equals("/chunked")) {
                    reply(exchange, 200, BODY.getBytes(StandardCharsets.UTF_8), true);
                } else {
                    reply(exchange, 404, MISSING.getBytes(StandardCharsets.UTF_8), false);
                }
            }
        });
        server.start();
    }

    public static LoopbackServer http() throws IOException {
        // Port 0 lets the OS choose a free port, and backlog 0 means the system default.
        return new LoopbackServer(HttpServer.create(loopback(0), 0), "http");
    }

    public static LoopbackServer https() throws Exception {
        HttpsServer server = HttpsServer.create(loopback(0), 0);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the server presents the self-signed certificate and does
        // not ask clients for one.
        context.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return new LoopbackServer(server, "https");
    }

    /** A context whose only trusted certificate is the server's self-signed one. */
    public static SSLContext clientContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty store; setCertificateEntry requires it.
        trusted.load(null, null);
        // Only the "apm" certificate is added, so clients built from this context trust this
        // server and none of the default CAs.
        trusted.setCertificateEntry("apm", keyStore().getCertificate("apm"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /** A URL on a loopback port nothing listens on. */
    public static String refusedUrl(String scheme) throws IOException {
        // Binds a free port only to learn its number and then closes the socket, so a later
        // connection to that port is expected to be refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return scheme + "://127.0.0.1:" + port + "/ok";
    }

    /**
     * The three outcomes every client is tested for: {url, expected status (null when refused),
     * expected body}: success, HTTP error and refused connection.
     */
    public String[][] outcomes() throws IOException {
        // Each row is {url, status, body}; the refused row carries nulls for both status and body,
        // and tests branch on that.
        return new String[][]{
                {url("/ok"), "200", BODY},
                {url("/missing"), "404", MISSING},
                {refusedUrl(scheme), null, null}};
    }

    public String url(String path) {
        // getAddress() returns the port actually bound, not the 0 passed to create.
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private static InetSocketAddress loopback(int port) throws IOException {
        return new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("apm-tls").toFile();
            File file = new File(dir, "server.p12");
            // keytool comes from the running JDK's java.home, so no PATH lookup is needed.
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "apm", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "changeit",
                    "-keypass", "changeit").redirectErrorStream(true).start();
            // Draining the merged output before waitFor keeps keytool from blocking on a full
            // pipe.
            read(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(file);
            try {
                ks.load(in, PASSWORD);
            } finally {
                in.close();
            }
            keyStore = ks;
        }
        return keyStore;
    }

    /**
     * Reads to end of stream and closes the input; used for request bodies and for keytool's
     * output.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, boolean chunked) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // In this API a length of 0 means chunked transfer encoding; any other length is sent as
        // Content-Length, e.g. 9 for BODY on /ok.
        exchange.sendResponseHeaders(code, chunked ? 0 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the response body completes the exchange.
        out.close();
    }
}
