/*
 * Base application holding the single app instance, lazily created Tencent and WeChat clients, and
 * a list of weak references to open activities. onCreate sets the instance and creates the list,
 * so activity tracking works only after it has run. finishAllActivities, used by the login
 * redirect, closes the tracked activities newest first and empties the list.
 */
package com.yn.oblerex.app;

import android.app.Activity;
import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    private static IWXAPI wxApi;

    private static Tencent tencentAuth;

    /**
     * Weak references keep the list from holding finished activities in memory.
     */
    private List<WeakReference<Activity>> activityRefs;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Each client is created on first use; the static synchronized accessor ensures concurrent
     * first calls create only one.
     */
    synchronized public static Tencent getTencentAuth() {
        if (tencentAuth == null) {
            tencentAuth = AppUtils.createTencentAuth(getInstance());
        }
        return tencentAuth;
    }

    synchronized public static IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = AppUtils.createWxApi(getInstance());
        }
        return wxApi;
    }

    public void addActivity(Activity activity) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        activityRefs.add(activityRef);
    }

    public void removeActivity(Activity activity) {
        for (WeakReference<Activity> ref : activityRefs) {
            // Stops right after removing the first match, which also avoids continuing the
            // for-each loop over a list that has just changed.
            if (ref.get() == activity) {
                activityRefs.remove(ref);
                break;
            }
        }
    }

    public void finishAllActivities() {
        if (activityRefs.size() >= 1) {
            // Walks from the end so each removal does not shift the entries not yet visited.
            for (int i = activityRefs.size() - 1; i >= 0; i--) {
                activityRefs.get(i).get().finish();
                activityRefs.remove(activityRefs.get(i));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first created instance is kept as the static singleton.
        if (instance == null)
            instance = this;
        activityRefs = new ArrayList<>();
    }
}
