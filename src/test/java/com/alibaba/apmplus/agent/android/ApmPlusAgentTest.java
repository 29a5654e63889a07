/*
 * Robolectric tests for ApmPlusAgent. Each test starts the agent on the test Application with a
 * fixed key, channel, version and log level. The tests then check the state recorded in
 * UTAnalytics, AppMonitor, MotuCrashReporter and OperationTracker, how the agent handles control
 * broadcasts, and the agent's log. setUp clears the agent's "started" flag and the hit and monitor
 * records so that each test begins with an unstarted agent; tearDown puts back the default
 * uncaught exception handler.
 */
package com.alibaba.apmplus.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alibaba.apmplus.agent.android.operation.OperationTracker;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.ut.mini.UTAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApmPlusAgentTest {
    private Application app;
    /**
     * Saved so tearDown can restore the default handler that the agent or the crash test replaces.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * public and static so that Robolectric can create it by reflection.
     */
    public static class TrackedActivity extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // the agent starts once per process; each test has a fresh Application to start it on
        Field started = ApmPlusAgent.class.getDeclaredField("started");
        started.setAccessible(true);
        ((AtomicBoolean) started.get(null)).set(false);
        // These records are static, so hits and registrations from earlier tests are cleared here;
        // the exact hit count below depends on it.
        UTAnalytics.getInstance().getTracker("10").sent.clear();
        AppMonitor.registered.clear();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    private void start() {
        // The key "24680", channel "test" and version "1.2" are the values the assertions below
        // expect to find.
        ApmPlusAgent.create("24680", "secret").withChannel("test").withAppVersion("1.2").withLogLevel(LogLevel.DEBUG).start(app);
    }

    @Test
    public void startRegistersTheMonitorsAndSendsTheHits() {
        start();
        // containsAll, so any other monitors the agent registers don't fail the test.
        assertTrue(AppMonitor.registered.keySet().containsAll(java.util.Arrays.asList(
                "apm_network/success", "apm_network/failure", "apm_webview/performance", "apm_webview/jsError")));
        List<Map<String, String>> hits = UTAnalytics.getInstance().getTracker("10").sent;
        // Exactly two hits after start: the first has model "auth" and the second has sub_model
        // "crash".
        assertEquals(2, hits.size());
        assertEquals("auth", hits.get(0).get("model"));
        assertEquals("crash", hits.get(1).get("sub_model"));
        assertEquals("test", UTAnalytics.getInstance().channel);
        assertEquals("24680", UTAnalytics.getInstance().authentication.appKey);
    }

    @Test
    public void broadcastControlStoresTokenAndVersionAndSwitchesTheDebugDir() {
        start();
        // Each broadcast's type goes with its extra: 1 with user_token, 4 with app_version, 2 with
        // debug_dir and 3 with none; the checks below expect the first two to be stored and the
        // debug dir to be opened and then closed.
        app.sendBroadcast(new Intent("com.alibaba.apmplus.android.ACTION").putExtra("type", 1).putExtra("user_token", "tok-1"));
        app.sendBroadcast(new Intent("com.alibaba.apmplus.android.ACTION").putExtra("type", 4).putExtra("app_version", "9.9"));
        app.sendBroadcast(new Intent("com.alibaba.apmplus.android.ACTION").putExtra("type", 2).putExtra("debug_dir", "/tmp/apm-debug"));
        app.sendBroadcast(new Intent("com.alibaba.apmplus.android.ACTION").putExtra("type", 3));
        // The broadcasts are delivered on the main looper, and idling it runs the receivers before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("app_user_token", 0);
        assertEquals("tok-1", prefs.getString("user_token", null));
        assertEquals("9.9", prefs.getString("app_version", null));
        // Reads the agent's log lines by the agent's tag, as ShadowLog kept them.
        String log = ShadowLog.getLogsForTag("apmplus.agnet").toString();
        assertTrue(log, log.contains("open debug dir[/tmp/apm-debug] successfully"));
        assertTrue(log, log.contains("close debug"));
    }

    @Test
    public void activityStepsAreTracked() {
        start();
        // setup() takes the activity through create, start and resume; pause, stop and destroy
        // then finish the cycle.
        ActivityController<TrackedActivity> controller = Robolectric.buildActivity(TrackedActivity.class).setup();
        controller.pause().stop().destroy();
        String name = TrackedActivity.class.getName();
        List<String> trail = OperationTracker.getInstance().getOperations();
        // lastIndexOf finds this activity's latest onCreated even if earlier tests left entries in
        // the tracker, which setUp doesn't clear; from there, the trail must be exactly the six
        // steps in order.
        int from = trail.lastIndexOf(name + ":onCreated");
        assertTrue(trail.toString(), from >= 0);
        assertEquals(java.util.Arrays.asList(name + ":onCreated", name + ":onStarted", name + ":onResumed",
                name + ":onPaused", name + ":onStopped", name + ":onDestoryed"), trail.subList(from, trail.size()));
    }

    @Test
    public void aCrashIsReportedWithTheActivityTrailAndPassedOn() throws Exception {
        final AtomicReference<Throwable> passedOn = new AtomicReference<Throwable>();
        // Set before start(), so the agent's handler runs in front of this one; assertSame below
        // checks that the exact throwable is passed on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.set(e);
            }
        });
        start();
        // Leaves a resumed activity, so the crash info contains an onResumed step.
        Robolectric.buildActivity(TrackedActivity.class).setup();
        final IllegalStateException crash = new IllegalStateException("boom");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Thrown on its own thread so that it reaches the default uncaught exception
                // handler instead of failing the test thread; join waits until the handling is
                // done.
                throw crash;
            }
        });
        thread.start();
        thread.join();

        assertSame(crash, passedOn.get());
        // The crash info stored under "__mali__" must begin with "__baichuan=" and contain the
        // activity trail, the package name and the version given to start() as JSON fields.
        String info = (String) MotuCrashReporter.getInstance().lastCrashInfo.get("__mali__");
        assertTrue(info, info.startsWith("__baichuan="));
        assertTrue(info, info.contains(TrackedActivity.class.getName() + ":onResumed"));
        assertTrue(info, info.contains("\"package\":\"" + app.getPackageName() + "\""));
        assertTrue(info, info.contains("\"version\":\"1.2\""));
    }
}
