/*
 * Hands out the app's data stores: the user, settings and city stores come from their getInstance
 * calls, while getApiService builds a new ApiService on every call. The class holds no fields, so
 * any number of instances return the same three stores.
 */
package com.yn.oblerex.data;

import com.yn.oblerex.data.local.AppSettings;
import com.yn.oblerex.data.local.CityStore;
import com.yn.oblerex.data.local.DbCityStore;
import com.yn.oblerex.data.local.SharedPrefsAppSettings;
import com.yn.oblerex.data.local.SharedPrefsUserStore;
import com.yn.oblerex.data.local.UserStore;
import com.yn.oblerex.data.remote.ApiService;

/**
 * Cheap to make: every store is a shared instance, opened on first use.
 */
public class DataManagerImpl implements DataManager {

    @Override
    public UserStore getCacheStore() {
        return SharedPrefsUserStore.getInstance();
    }

    @Override
    public AppSettings getLocalPreferenceStore() {
        return SharedPrefsAppSettings.getInstance();
    }

    @Override
    public CityStore getUserLocalStore() {
        return DbCityStore.getInstance();
    }

    @Override
    public ApiService getApiService() {
        return new ApiService();
    }
}
