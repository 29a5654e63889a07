package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.apmplus.agent.android.instrumentation.net.LoopbackServer;
import com.alibaba.apmplus.agent.android.instrumentation.net.Reports;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ConnectException;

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
            Call call = OkHttp2Instrumentation.newCall(client, new Request.Builder().url(c[0]).build());
            try {
                Response response = call.execute();
                assertEquals(c[2], response.body().string());
            } catch (ConnectException e) {
                assertNull(c[1]);
            }
            assertTrue(call.isExecuted());
            Reports.assertOnly(c[0], c[1], c[2] == null ? 0 : c[2].length());
        }
    }
}
