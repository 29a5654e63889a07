/*
 * Application base that holds process-wide state in static fields: a lazily opened DAO master and
 * session for the Constants.DB_NAME database, a small key-value map, and shared collocation lists
 * cleared on exit. Each instance also keeps a stack of weak references to open activities, which
 * BaseActivity pushes and removes and the remove methods walk to finish screens. getContext
 * returns the first Application instance, set in onCreate.
 */
package com.yn.oblerex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.yn.oblerex.bean.Collocation;
import com.yn.oblerex.db.DaoMaster;
import com.yn.oblerex.db.DaoSession;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 基本的应用程序类
 */
public abstract class BaseApplication extends Application {
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static Map<String, Object> gloableData = new HashMap<>();
    public static IWXAPI iwxapi;
    public static Tencent tencent;
    public static List<Collocation> lstCollectedCollocation;
    public static List<Collocation> lstDesignerCollocation;

    /**
     * activity的弱引用栈
     */
    private final Stack<WeakReference<Activity>> activities = new Stack<WeakReference<Activity>>();

    private static Context instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null)
            instance = this;
    }

    public static void putData(final String strKey, final Object strValue) {
        // The size check runs before put, so at most six entries fit. With five stored a put
        // succeeds; with six, any put throws, even one that replaces an existing key.
        if (gloableData.size() > 5) {
            throw new RuntimeException("超过允许最大数");
        }

        gloableData.put(strKey, strValue);
    }

    public static Object getData(final String strKey) {
        return gloableData.get(strKey);
    }

    public static void removeData(final String key) {
        if (gloableData.containsKey(key))
            gloableData.remove(key);
    }

    /**
     * 将activity弱引用压入栈内
     *
     * @param task
     */
    public void pushTask(WeakReference<Activity> task) {
        // The referent is dereferenced for the log, so the activity must still be alive when it is
        // pushed.
        Activity activity = task.get();
        Log.i("Application", "pushTask activity name:" + activity.getClass().getSimpleName());
        activities.push(task);

    }

    public void removeTask(WeakReference<Activity> task) {
        activities.remove(task);
    }

    public void removeTask(int taskIndex) {
        // Indices at or past the stack size are ignored; for example, with three entries, index 3
        // does nothing.
        if (activities.size() > taskIndex) {
            activities.remove(taskIndex);
        }
    }

    public void removeToTop() {
        Activity mActivity;
        int end = activities.size();
        Log.i("BaseApplication", "activity size:" + activities.size());
        // Walks from the newest entry down to index 1, finishing every live activity except the
        // first one pushed.
        for (int i = end - 1; i >= 1; i--) {
            mActivity = (Activity) activities.get(i).get();
            if (null != mActivity && !mActivity.isFinishing()) {
                Log.i("BaseApplication", "activity name:" + mActivity.getClass().getSimpleName());
                mActivity.finish();
            }
        }
    }

    public void removeToBottom() {
        Activity mActivity;
        int end = activities.size();
        // Walks from index 0 up to size minus two, finishing every live activity except the most
        // recently pushed one.
        for (int i = 0; i < end - 1; i++) {
            mActivity = (Activity) activities.get(i).get();
            if (null != mActivity && !mActivity.isFinishing()) {
                Log.i("BaseApplication", "activity name:" + mActivity.getClass().getSimpleName());
                mActivity.finish();
            }
        }
    }

    /**
     * 得到最上层的页面
     *
     * @return
     */
    public Activity getBottomTask() {
        // Returns the most recently pushed activity, or null if it was collected. An empty stack
        // throws ArrayIndexOutOfBoundsException.
        return activities.get(activities.size() - 1).get();
    }

    /**
     * 全部退出
     */
    public void removeAll() {
        Activity mActivity;
        // Entries are not popped here; each one leaves the stack when its BaseActivity's onDestroy
        // calls removeTask.
        for (WeakReference<Activity> task : activities) {
            mActivity = task.get();
            if (null != mActivity && !mActivity.isFinishing()) {
                mActivity.finish();
            }
        }

        if (lstCollectedCollocation != null) {
            lstCollectedCollocation.clear();
            lstCollectedCollocation = null;
        }
        if (lstDesignerCollocation != null) {
            lstDesignerCollocation.clear();
            lstDesignerCollocation = null;
        }
    }

    /**
     * 完全的退出应用
     */
    public abstract void exit();

    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, Constants.DB_NAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession(Context context) {
        // Either getter may be called first: the session is built from the master, and the
        // database is opened if needed.
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
