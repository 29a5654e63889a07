/*
 * Opens connections through OkHttp2Instrumentation.open over an OkUrlFactory, against one HTTP and
 * one HTTPS LoopbackServer started fresh for each test. The tests check one report per connection
 * for the three outcomes on both schemes. They also check that sent and received sizes are counted
 * from the bytes actually written and read when no Content-Length is known, and that
 * getErrorStream() is null after a 200.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.urlconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.apmplus.agent.android.instrumentation.net.LoopbackServer;
import com.alibaba.apmplus.agent.android.instrumentation.net.Reports;
import com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2.OkHttp2Instrumentation;
import com.alibaba.apmplus.agent.android.util.StreamUtils;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connections opened through OkHttp2Instrumentation.open, the replacement of OkUrlFactory.open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpURLConnectionExtensionTest {
    /**
     * JUnit makes a new test-class instance per test, so each test gets its own factory and
     * client.
     */
    private final OkUrlFactory factory = new OkUrlFactory(new OkHttpClient());
    private LoopbackServer http;
    private LoopbackServer https;

    @Before
    public void setUp() throws Exception {
        http = LoopbackServer.http();
        https = LoopbackServer.https();
    }

    @After
    public void tearDown() {
        http.stop();
        https.stop();
    }

    @Test
    public void httpAndHttpsCallsAreTimedAndReportedOnce() throws Exception {
        // The same rows run for both schemes; the HTTPS server's refused row also uses https.
        for (LoopbackServer server : new LoopbackServer[]{http, https}) {
            for (String[] c : server.outcomes()) {
                Reports.clear();
                HttpURLConnection conn = OkHttp2Instrumentation.open(factory, new URL(c[0]));
                if (server == https) {
                    // An https URL must yield the HTTPS wrapper; otherwise the cast that sets the
                    // client trust would fail.
                    assertTrue(conn instanceof HttpsURLConnectionExtension);
                    ((HttpsURLConnection) conn).setSSLSocketFactory(LoopbackServer.clientContext().getSocketFactory());
                }
                try {
                    // getResponseCode() connects; the refused row throws ConnectException here.
                    int code = conn.getResponseCode();
                    // getInputStream() throws for 4xx statuses, so the 404 body is read from
                    // getErrorStream().
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    assertEquals(c[2], StreamUtils.readAsString(in));
                    conn.disconnect();
                } catch (ConnectException e) {
                    assertNull(c[1]);
                }
                Reports.assertOnly(c[0], c[1], c[2] == null ? 0 : c[2].length());
            }
        }
    }

    @Test
    public void sizesAreTheBytesWrittenAndReadWhenNoLengthIsDeclared() throws Exception {
        // 3000 bytes are sent to /echo, which returns them, so both sent_bytes and received_bytes
        // must be 3000.
        byte[] body = new byte[3000];
        Arrays.fill(body, (byte) 'x');
        Reports.clear();
        HttpURLConnection post = OkHttp2Instrumentation.open(factory, new URL(http.url("/echo")));
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // No fixed-length or chunked mode is set, so the size must come from the bytes written
        // through the stream.
        OutputStream out = post.getOutputStream();
        out.write(body);
        out.close();
        assertEquals(3000, StreamUtils.readAsString(post.getInputStream()).length());
        AppMonitor.Commit echoed = Reports.assertOnly(http.url("/echo"), "200", 3000);
        assertEquals("3000", echoed.values.get("sent_bytes"));
        assertEquals("POST", echoed.values.get("http_method"));

        Reports.clear();
        HttpURLConnection chunked = OkHttp2Instrumentation.open(factory, new URL(http.url("/chunked")));
        // /chunked is sent with length 0, which means chunked encoding and no Content-Length, so
        // -1 here; the report must still count the 9 bytes read.
        assertEquals(-1, chunked.getContentLength());
        assertEquals(LoopbackServer.BODY, StreamUtils.readAsString(chunked.getInputStream()));
        Reports.assertOnly(http.url("/chunked"), "200", LoopbackServer.BODY.length());
    }

    @Test
    public void errorStreamIsNullWhenThereIsNoError() throws Exception {
        HttpURLConnection conn = OkHttp2Instrumentation.open(factory, new URL(http.url("/ok")));
        assertEquals(200, conn.getResponseCode());
        // After a 200 there is no error body, so getErrorStream() must be null, as
        // HttpURLConnection specifies.
        assertNull(conn.getErrorStream());
        conn.disconnect();
    }
}
