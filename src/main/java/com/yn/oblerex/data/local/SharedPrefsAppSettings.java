/*
 * Implements AppSettings on the default SharedPreferences. Setters write at once with apply and
 * return nothing. Each getter returns a deferred Observable whose map reads the key on the IO
 * scheduler when subscribed, so a read made after a setter sees the new in-memory value. The
 * first-launch flag defaults to true, and both stored numbers default to 0, so an unset month or
 * day reads as 0.
 */
package com.yn.oblerex.data.local;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.transform.scheduler.SchedulerProviderImpl;

import rx.Observable;
import rx.functions.Func1;

/**
 * 应用配置
 */

public class SharedPrefsAppSettings implements AppSettings {

    @Nullable
    private static SharedPrefsAppSettings instance = null;

    @NonNull
    private SharedPreferences preferences;

    @NonNull
    private SchedulerProvider scheduler;

    private SharedPrefsAppSettings(SharedPreferences preferences) {
        this.preferences = preferences;
        this.scheduler = SchedulerProviderImpl.getInstance();
    }

    /**
     * Created lazily under the class lock with the application context from BaseApplication, so
     * every caller shares one preferences object.
     */
    public static synchronized SharedPrefsAppSettings getInstance() {
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
            instance = new SharedPrefsAppSettings(sharedPreferences);
        }

        return instance;
    }

    @Override
    public Observable<Boolean> getFirst() {
        // just(1) only triggers the map. observeOn runs the read on the IO scheduler.
        return Observable.just(1).observeOn(scheduler.getIoScheduler()).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                return preferences.getBoolean("first", true);
            }
        });
    }

    @Override
    public void setThirdPartType(int flag) {
        preferences.edit().putInt("thirdPartType", flag).apply();
    }

    @Override
    public void setFirst(boolean flag) {
        preferences.edit().putBoolean("first", flag).apply();
    }

    @Override
    public Observable<Integer> getLastMonthUpdateCityListAli() {
        // Emits 0 until setLastMonthUpdateCityListAli has stored a value. The caller decides what
        // the month number means.
        return Observable.just(0).observeOn(scheduler.getIoScheduler()).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                return preferences.getInt("last_month_update_city_list_ali", 0);
            }
        });
    }

    @Override
    public void setLastMonthUpdateCityListAli(int lastMonth) {
        preferences.edit().putInt("last_month_update_city_list_ali", lastMonth).apply();
    }

    @Override
    public void setThirdPartUser(boolean isThirdPartUser) {
        preferences.edit().putBoolean("thirdPartUser", isThirdPartUser).apply();
    }

    @Override
    public Observable<Integer> getLastCheckVersionDay() {
        // Emits 0 until setLastCheckVersionDay has stored a value.
        return Observable.just(0).observeOn(scheduler.getIoScheduler()).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                return preferences.getInt("last_check_version_day", 0);
            }
        });
    }

    @Override
    public void setLastCheckVersionDay(int lastDay) {
        preferences.edit().putInt("last_check_version_day", lastDay).apply();
    }
}
