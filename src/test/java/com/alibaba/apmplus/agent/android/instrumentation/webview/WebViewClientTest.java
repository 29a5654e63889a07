/*
 * Drives the WebViewClient of this package through page start and finish on a Robolectric WebView.
 * It then calls the Log method of the JavaScript bridge registered as "APM" by reflection, with
 * two JSON performance messages, and checks the two AppMonitor commits in the apm_webview module.
 */
package com.alibaba.apmplus.agent.android.instrumentation.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.alibaba.mtl.appmonitor.AppMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewClientTest {

    /**
     * An http page gets the APM bridge when it starts; the timings the page script sends through it
     * are committed as webview points, slow from 3000 ms on (only slow pages keep their activities).
     */
    @Test
    public void pageTimingsSentThroughTheBridgeAreReported() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // This is the class in the same package, not android.webkit.WebViewClient, which is not
        // imported.
        WebViewClient client = new WebViewClient();
        webView.setWebViewClient(client);
        client.onPageStarted(webView, "http://127.0.0.1/page", null);
        client.onPageFinished(webView, "http://127.0.0.1/page");
        // Script must be enabled by the page callbacks, or the page could not reach the bridge.
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // shadowOf returns the object registered with addJavascriptInterface under the name "APM".
        Object bridge = shadowOf(webView).getJavascriptInterface("APM");
        Method log = bridge.getClass().getMethod("Log", String.class);
        // Makes the reflective call work even if the bridge class is not public.
        log.setAccessible(true);
        // Cleared after the page callbacks so that only the two Log calls are counted.
        AppMonitor.Stat.commits.clear();
        // load_time 3200 is at least 3000, so this page is slow and keeps its web_activities.
        log.invoke(bridge, "{\"type\":\"performance\",\"page_url\":\"http://127.0.0.1/page\",\"load_time\":\"3200\",\"web_activities\":\"img\"}");
        // 2999 is one below the threshold, so this page is not slow and its web_activities are
        // dropped.
        log.invoke(bridge, "{\"type\":\"performance\",\"page_url\":\"http://127.0.0.1/page\",\"load_time\":\"2999\",\"web_activities\":\"img\"}");

        // Commits are stored in call order, so index 0 is the slow page.
        assertEquals(2, AppMonitor.Stat.commits.size());
        AppMonitor.Commit slow = AppMonitor.Stat.commits.get(0);
        AppMonitor.Commit fast = AppMonitor.Stat.commits.get(1);
        assertEquals("apm_webview", slow.module);
        assertEquals("performance", slow.monitorPoint);
        assertEquals("3200", slow.values.get("load_time"));
        assertEquals("true", slow.values.get("is_slow"));
        assertEquals("img", slow.values.get("web_activities"));
        assertEquals("false", fast.values.get("is_slow"));
        assertFalse(fast.values.containsKey("web_activities"));
    }
}
