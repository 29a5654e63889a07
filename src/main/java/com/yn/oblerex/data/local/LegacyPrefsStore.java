/*
 * Synchronous store for the logged-in user in the default SharedPreferences. It holds the user and
 * user-info objects as Gson JSON strings and the uid as a plain string. It uses the same keys as
 * SharedPrefsUserStore, so both classes read and write the same values. A uid of "0", the default,
 * means nobody is logged in.
 */
package com.yn.oblerex.data.local;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.UserInfo;

@Deprecated
public class LegacyPrefsStore {

    private static LegacyPrefsStore instance = null;
    private SharedPreferences preferences = null;

    private LegacyPrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized LegacyPrefsStore getInstance() {
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
            instance = new LegacyPrefsStore(sharedPreferences);
        }

        return instance;
    }

    /**
     * apply writes in the background. The returned value is the length of the JSON string, not a
     * row id.
     */
    public long saveUser(BaseUser user) {
        String string = new Gson().toJson(user);
        preferences.edit().putString("local_user", string).apply();
        return string.length();
    }

    public long saveUserInfo(UserInfo userInfo) {
        String string = new Gson().toJson(userInfo);
        preferences.edit().putString("local_user_info", string).apply();
        return string.length();
    }

    public void saveUid(String uid) {
        preferences.edit().putString("uid", uid).apply();
    }

    public String getUid() {
        return preferences.getString("uid", "0");
    }

    public boolean isLoggedIn() {
        return !getUid().equals("0");
    }

    /**
     * An empty string means nothing has been saved and yields null without attempting a parse.
     */
    public BaseUser getUser() {
        String json = preferences.getString("local_user", "");

        return !json.isEmpty() ? new Gson().fromJson(json, BaseUser.class) : null;
    }

    public UserInfo getUserInfo() {
        String json = preferences.getString("local_user_info", "");

        return !json.isEmpty() ? new Gson().fromJson(json, UserInfo.class) : null;
    }


}
