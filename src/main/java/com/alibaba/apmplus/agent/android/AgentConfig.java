/*
 * Holds agent-wide static settings and answers the network facts that BaseTransactionStateUtil
 * stamps on each transaction. init stores the Context and the log level; until it has run, the
 * carrier and the WAN type both come back as "unknown". The debug directory is set and cleared on
 * its own, separately from init.
 */
package com.alibaba.apmplus.agent.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Agent-wide settings: the log level, the debug directory and the device's network facts that
 * every transaction carries.
 */
public final class AgentConfig {
    private static final String VERSION = "1.0.0";
    private static final String UNKNOWN = "unknown";
    /**
     * Null until init runs; getCarrier and getWanType test for null and fall back to UNKNOWN.
     */
    private static Context context;
    private static LogLevel logLevel = LogLevel.INFO;
    // opened by the broadcast control or before init; init keeps it
    private static String debugDir;

    private AgentConfig() {
    }

    /**
     * Takes the Context and the level together; debugDir is left as it was.
     */
    public static synchronized void init(Context ctx, LogLevel level) {
        context = ctx;
        logLevel = level;
    }

    public static synchronized void openDebugDir(String dir) {
        debugDir = dir;
    }

    public static synchronized void closeDebug() {
        debugDir = null;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static synchronized LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Returns the operator name only when it is non-empty. A null manager, an empty name or any
     * Throwable from the system service all yield "unknown".
     */
    public static String getCarrier() {
        try {
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && !TextUtils.isEmpty(tm.getNetworkOperatorName())) {
                    return tm.getNetworkOperatorName();
                }
            }
        } catch (Throwable e) {
        }
        return UNKNOWN;
    }

    /**
     * Only a connected active network counts. Its type name is lower-cased with Locale.US, for
     * example "WIFI" becomes "wifi". No network, a disconnected one or any Throwable gives
     * "unknown".
     */
    public static String getWanType() {
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return info.getTypeName().toLowerCase(Locale.US);
                }
            }
        } catch (Throwable e) {
        }
        return UNKNOWN;
    }
}
