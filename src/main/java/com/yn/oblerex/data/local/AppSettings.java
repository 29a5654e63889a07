/*
 * Contract for app-wide flags and counters: setters store a value right away, and getters hand
 * back Observables that emit the stored value.
 */
package com.yn.oblerex.data.local;

/**
 * 应用配置
 */

public interface AppSettings {

    rx.Observable<Boolean> getFirst();

    void setThirdPartType(int flag);

    void setFirst(boolean flag);

    rx.Observable<Integer> getLastMonthUpdateCityListAli();

    void setLastMonthUpdateCityListAli(int lastMonth);

    void setThirdPartUser(boolean isThirdPartUser);

    rx.Observable<Integer> getLastCheckVersionDay();

    void setLastCheckVersionDay(int lastDay);
}
