/*
 * Stores the user id as a string in preferences. "0", also the default when absent, means logged
 * out, and setUid commits synchronously.
 */
package com.yn.oblerex.core;

import android.content.SharedPreferences;

public class Method {

    public static String getUid(SharedPreferences pref) {
        return pref.getString("uid", "0");
    }

    public static boolean isLogin(SharedPreferences pref) {
        return !getUid(pref).equals("0");
    }

    public static void setUid(SharedPreferences pref, String uid) {
        pref.edit().putString("uid", uid).commit();
    }

}
