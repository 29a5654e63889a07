/*
 * Tests the OkHttp 2 hooks against a fresh plain-HTTP LoopbackServer per test. Calls made through
 * OkHttp2Instrumentation.newCall are run over the three outcomes (200, 404, refused), and each
 * must produce exactly one network report. A second test passes a hand-made Source through
 * OkHttp2Instrumentation.body and checks that a SocketTimeoutException thrown between two reads
 * does not drop or repeat bytes.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.apmplus.agent.android.instrumentation.net.LoopbackServer;
import com.alibaba.apmplus.agent.android.instrumentation.net.Reports;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttp2InstrumentationTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.http();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void callsAreTimedAndReportedOnce() throws Exception {
        OkHttpClient client = new OkHttpClient();
        for (String[] c : server.outcomes()) {
            Reports.clear();
            // Built through OkHttp2Instrumentation.newCall instead of client.newCall; calls made
            // the second way are not the ones under test.
            Call call = OkHttp2Instrumentation.newCall(client, new Request.Builder().url(c[0]).build());
            try {
                // OkHttp 2 returns 404 responses without throwing, so the /missing row reads
                // MISSING here.
                Response response = call.execute();
                assertEquals(c[2], response.body().string());
            } catch (ConnectException e) {
                assertNull(c[1]);
            }
            // The call counts as executed even when execute() threw.
            assertTrue(call.isExecuted());
            // For the refused row the body size is 0, but assertOnly ignores it because the status
            // is null.
            Reports.assertOnly(c[0], c[1], c[2] == null ? 0 : c[2].length());
        }
    }

    @Test
    public void aBodyThatTimesOutWhileBufferedLosesNoBytes() throws Exception {
        // more than one 8 KiB segment, then a read timeout, then "def"
        final String head = new String(new char[10000]).replace('\0', 'a');
        // reads counts calls: the first delivers 10000 'a's, the second throws, the third delivers
        // "def", and any later call reports end of stream.
        Source source = new Source() {
            int reads;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                switch (reads++) {
                    case 0: sink.writeUtf8(head); return head.length();
                    // The timeout comes after bytes were already handed over, which is the case
                    // the wrapper must survive without loss.
                    case 1: throw new SocketTimeoutException();
                    case 2: sink.writeUtf8("def"); return 3;
                    default: return -1;
                }
            }

            @Override
            public Timeout timeout() {
                // Timeout.NONE puts no deadline of okio's own on the reads.
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        };
        Response.Builder builder = new Response.Builder().request(new Request.Builder().url(server.url("/ok")).build())
                .protocol(Protocol.HTTP_1_1).code(200);
        // A content length of -1 means unknown, so string() reads until end of stream.
        Response response = OkHttp2Instrumentation.body(builder, ResponseBody.create(null, -1, Okio.buffer(source))).build();
        String body = response.body().string();
        // 10000 + 3 = 10003 characters must arrive despite the exception between them.
        assertEquals(head.length() + 3, body.length());
        // "adef" checks that the last 'a' sits directly before "def", with no gap or duplicate at
        // the point where the timeout was thrown.
        assertTrue(body.endsWith("adef"));
    }
}
