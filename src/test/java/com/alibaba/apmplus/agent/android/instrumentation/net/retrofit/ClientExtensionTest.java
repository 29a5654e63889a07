/*
 * Wraps Retrofit 1's UrlConnectionClient in ClientExtension and runs all three LoopbackServer
 * outcomes through a single wrapper instance. Each request must produce exactly one network
 * report, with its status and body unchanged.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.apmplus.agent.android.instrumentation.net.LoopbackServer;
import com.alibaba.apmplus.agent.android.instrumentation.net.Reports;
import com.alibaba.apmplus.agent.android.util.StreamUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ConnectException;
import java.util.Collections;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientExtensionTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.http();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One client for all three requests: each gets a report of its own. */
    @Test
    public void eachRequestIsTimedAndReportedOnce() throws Exception {
        // One wrapper is reused across rows, so nothing from one request may spill into the next
        // request's report.
        ClientExtension client = new ClientExtension(new UrlConnectionClient());
        for (String[] c : server.outcomes()) {
            Reports.clear();
            try {
                // A GET with no headers and a null body.
                Response response = client.execute(new Request("GET", c[0], Collections.<Header>emptyList(), null));
                // For the refused row execute() throws first, so parseInt(null) is never reached.
                assertEquals(Integer.parseInt(c[1]), response.getStatus());
                assertEquals(c[2], StreamUtils.readAsString(response.getBody().in()));
            } catch (ConnectException e) {
                // Only the refused row, whose status is null, may throw.
                assertNull(c[1]);
            }
            Reports.assertOnly(c[0], c[1], c[2] == null ? 0 : c[2].length());
        }
    }
}
