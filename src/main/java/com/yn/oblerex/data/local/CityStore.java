/*
 * Contract for reading the saved city list as an Observable and replacing it wholesale.
 */
package com.yn.oblerex.data.local;

import android.support.annotation.NonNull;

import com.yn.oblerex.data.local.db.City;

import java.util.List;

import rx.Observable;

public interface CityStore {
    Observable<List<City>> getCities();

    void saveCities(@NonNull List<City> cities);
}
