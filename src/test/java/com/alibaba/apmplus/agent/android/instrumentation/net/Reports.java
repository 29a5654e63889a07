package com.alibaba.apmplus.agent.android.instrumentation.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.mtl.appmonitor.AppMonitor;

import java.util.ArrayList;
import java.util.List;

/** Reads what NetworkReporter committed to the AppMonitor stand-in. */
public final class Reports {

    private Reports() {
    }

    public static void clear() {
        AppMonitor.Stat.commits.clear();
    }

    public static List<AppMonitor.Commit> network() {
        List<AppMonitor.Commit> result = new ArrayList<AppMonitor.Commit>();
        synchronized (AppMonitor.Stat.commits) {
            for (AppMonitor.Commit commit : AppMonitor.Stat.commits) {
                if (commit.module.equals("apm_network")) {
                    result.add(commit);
                }
            }
        }
        return result;
    }

    /**
     * Checks the one network report made since clear(): a 200 is a success with the body's size
     * received; a 404 is a failure with its status; a refused call (status null) is a failure named
     * by its ConnectException.
     */
    public static AppMonitor.Commit assertOnly(String url, String status, int bodySize) {
        List<AppMonitor.Commit> reports = network();
        assertEquals("reports for " + url, 1, reports.size());
        AppMonitor.Commit report = reports.get(0);
        assertEquals(url, report.values.get("url"));
        assertTrue(Long.parseLong(report.values.get("total_time")) >= 0);
        if ("200".equals(status)) {
            assertEquals("success", report.monitorPoint);
        } else {
            assertEquals("failure", report.monitorPoint);
        }
        if (status == null) {
            assertFalse(report.values.containsKey("http_status_code"));
            assertEquals("java.net.ConnectException", report.values.get("network_error_code"));
        } else {
            assertEquals(status, report.values.get("http_status_code"));
            assertEquals(String.valueOf(bodySize), report.values.get("received_bytes"));
        }
        return report;
    }
}
