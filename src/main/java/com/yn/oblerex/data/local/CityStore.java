package com.yn.oblerex.data.local;

import android.support.annotation.NonNull;

import com.yn.oblerex.data.local.db.City;

import java.util.List;

import rx.b_2;

public interface CityStore {
    /**
     * May yield null instead of a list when no query builder exists.
     */
    b_2<List<City>> getCities();

    void saveCities(@NonNull List<City> cities);
}
