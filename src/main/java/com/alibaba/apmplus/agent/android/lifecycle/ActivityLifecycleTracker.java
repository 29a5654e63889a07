/*
 * Records an activity-lifecycle trail for the agent: each create, start, resume, pause, stop and
 * destroy callback appends the activity's class name and an event label to the shared
 * OperationTracker singleton, and echoes the event to logcat under the tag ActivityLifecycle.
 * Saving instance state is ignored, and the configuration and memory callbacks only log without
 * adding to the trail. Every recording callback swallows any Throwable, so tracking can never
 * break the host app's lifecycle dispatch.
 */
package com.alibaba.apmplus.agent.android.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.alibaba.apmplus.agent.android.operation.OperationTracker;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final Logger logger = LoggerManager.getLogger();

    /**
     * Holds no instance state; all recorded data lives in the OperationTracker singleton, so any
     * number of instances feed the same trail.
     */
    public ActivityLifecycleTracker() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // The fully qualified class name, for example com.example.MainActivity, identifies the
            // activity, so two instances of one class produce identical entries.
            String activityName = activity.getClass().getName().trim();
            // Labels are stored verbatim; anything reading the operations trail must match these
            // exact strings.
            OperationTracker.getInstance().addOperation(activityName, "onCreated");
            Log.i("ActivityLifecycle", "activityLifecycleCallbacks--->onActivityCreated [" + activityName + "]");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            String activityName = activity.getClass().getName().trim();
            OperationTracker.getInstance().addOperation(activityName, "onDestoryed");
            Log.i("ActivityLifecycle","activityLifecycleCallbacks--->onActivityDestroyed [" + activityName + "]");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            String activityName = activity.getClass().getName().trim();
            OperationTracker.getInstance().addOperation(activityName, "onPaused");
            Log.i("ActivityLifecycle", "activityLifecycleCallbacks--->onActivityPaused [" + activityName + "]");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            String activityName = activity.getClass().getName().trim();
            OperationTracker.getInstance().addOperation(activityName, "onResumed");
            Log.i("ActivityLifecycle","activityLifecycleCallbacks--->onActivityResumed [" + activityName + "]");
        } catch (Throwable e) {
        }
    }

    /**
     * Saving instance state adds nothing to the trail.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            String activityName = activity.getClass().getName().trim();
            OperationTracker.getInstance().addOperation(activityName, "onStarted");
            Log.i("ActivityLifecycle","activityLifecycleCallbacks--->onActivityStarted [" + activityName + "]");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            String activityName = activity.getClass().getName().trim();
            OperationTracker.getInstance().addOperation(activityName, "onStopped");
            Log.i("ActivityLifecycle","activityLifecycleCallbacks--->onActivityStopped [" + activityName + "]");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Configuration changes are logged only; any activity recreation they cause shows up
        // through the destroyed and created callbacks.
        Log.i("ActivityLifecycle","componentCallbacks--->onConfigurationChanged");
    }

    @Override
    public void onLowMemory(){

        Log.i("ActivityLifecycle", "componentCallbacks--->onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {

        // The trim level is not included in the log line, so different levels cannot be told apart
        // here.
        Log.i("ActivityLifecycle","componentCallbacks--->onTrimMemory");
    }

}
