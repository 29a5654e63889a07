package com.yn.oblerex.data;

import com.yn.oblerex.data.local.AppSettings;
import com.yn.oblerex.data.local.CityStore;
import com.yn.oblerex.data.local.UserStore;
import com.yn.oblerex.data.remote.ApiService;

/**
 * One accessor per store: the logged-in user, the app settings, the city list and the backend.
 */
public interface DataManager {
    UserStore getCacheStore();

    AppSettings getLocalPreferenceStore();

    CityStore getUserLocalStore();

    ApiService getApiService();
}
