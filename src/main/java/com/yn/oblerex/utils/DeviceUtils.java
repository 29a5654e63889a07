/*
 * Reads network state from the system ConnectivityManager, and reads the push token that
 * registration stored under "device_token" in the default shared preferences. getDeviceId returns
 * that same token, read through the application instance.
 */
package com.yn.oblerex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.yn.oblerex.app.BaseApplication;

/**
 * Network state and the push device token of this device.
 */
public class DeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as no network, so
        // both checks return false rather than throw.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // isAvailable only says a connection is possible; isNetworkConnected below asks
        // isConnected, which also needs the link to be up, so it can be false while this is true.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The token push registration stored; "" before it has run.
     */
    public static String getDeviceToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", "");
    }

    public static String getDeviceId() {
        // Needs no Context from the caller, but gives exactly what getDeviceToken gives for the
        // application context.
        return getDeviceToken(BaseApplication.getInstance());
    }
}
