/*
 * Rx-based UserStore on the default SharedPreferences, using the same keys as LegacyPrefsStore.
 * Saves write JSON or the uid at once with apply. Reads, the login check and logout return
 * Observables that do their work on the IO scheduler only when subscribed. Login state comes from
 * the uid alone: "0", the default, means logged out, and logout writes "0" back.
 */
package com.yn.oblerex.data.local;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.transform.scheduler.SchedulerProviderImpl;

import rx.Observable;
import rx.functions.Func1;

public class SharedPrefsUserStore implements UserStore {

    @Nullable
    private static SharedPrefsUserStore instance = null;

    @NonNull
    private SharedPreferences preferences;

    @NonNull
    private SchedulerProvider scheduler;

    private SharedPrefsUserStore(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
        this.scheduler = SchedulerProviderImpl.getInstance();
    }

    /**
     * Created lazily under the class lock, so every caller shares one preferences object and
     * scheduler provider.
     */
    public static synchronized SharedPrefsUserStore getInstance() {
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
            instance = new SharedPrefsUserStore(sharedPreferences);
        }

        return instance;
    }

    @Override
    public Observable<String> getUid() {
        return Observable.just(1).observeOn(scheduler.getIoScheduler()).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer integer) {
                return preferences.getString("uid", "0");
            }
        });
    }

    @Override
    public void saveUser(@NonNull BaseUser user) {
        // Gson serialises the whole object, and getUser parses it back from the same key.
        String json = new Gson().toJson(user);
        preferences.edit().putString("local_user", json).apply();
    }

    @Override
    public void saveUserInfo(@NonNull UserInfo userInfo) {
        String json = new Gson().toJson(userInfo);
        preferences.edit().putString("local_user_info", json).apply();
    }

    @Override
    public void saveUid(@NonNull String uid) {
        preferences.edit().putString("uid", uid).apply();
    }

    @Override
    public Observable<Boolean> isLoggedIn() {
        // Chains on getUid, so the uid is both read and compared on the IO scheduler. Any value
        // other than "0" counts as logged in, including an empty string.
        return getUid().observeOn(scheduler.getIoScheduler()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String uid) {
                return !uid.equals("0");
            }
        });
    }

    @Override
    public Observable<Boolean> logout() {
        return Observable.just(1).observeOn(scheduler.getIoScheduler()).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // commit writes synchronously, and its boolean success becomes the emitted value.
                // Only the uid is reset, so the saved user and user-info JSON stay in place.
                return preferences.edit().putString("uid", "0").commit();
            }
        });
    }

    @Override
    public Observable<BaseUser> getUser() {
        return Observable.just(1).observeOn(scheduler.getIoScheduler()).map(new Func1<Integer, BaseUser>() {
            @Override
            public BaseUser call(Integer integer) {
                // An empty string means no user has been saved, and the map then emits null.
                String json = preferences.getString("local_user", "");

                return !json.isEmpty() ? new Gson().fromJson(json, BaseUser.class) : null;
            }
        });
    }

}
