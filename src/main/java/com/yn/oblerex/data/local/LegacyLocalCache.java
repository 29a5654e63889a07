/*
 * Older synchronous cache API that works on the calling thread. User data goes through
 * LegacyPrefsStore, while cities, search words and HTTP responses are read and written directly
 * through DAOs taken from DbCityStore's session. getInstance must run first, since every method
 * reads its DAOs from the singleton. Each cached response carries an expiry stamp that
 * getCachedResponse checks before handing back the content.
 */
package com.yn.oblerex.data.local;

import android.text.TextUtils;

import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.db.City;
import com.yn.oblerex.data.local.db.CityDao;
import com.yn.oblerex.data.local.db.DaoSession;
import com.yn.oblerex.data.local.db.HttpCache;
import com.yn.oblerex.data.local.db.HttpCacheDao;
import com.yn.oblerex.data.local.db.SingleRecord;
import com.yn.oblerex.data.local.db.SingleRecordDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地缓存
 */

@Deprecated
public class LegacyLocalCache {

    private static LegacyLocalCache instance = null;

    private DaoSession session;
    private CityDao cityDao;
    private SingleRecordDao singleRecordDao;
    private HttpCacheDao httpCacheDao;

    private LegacyLocalCache() {
    }

    /**
     * Reuses DbCityStore's session, so both classes see the same tables and the same open
     * database.
     */
    public static synchronized LegacyLocalCache getInstance() {
        if (instance == null) {
            instance = new LegacyLocalCache();
            instance.session = DbCityStore.getInstance().getDaoSession();
            instance.singleRecordDao = instance.session.getSingleRecordDao();
            instance.cityDao = instance.session.getCityDao();
            instance.httpCacheDao = instance.session.getHttpCacheDao();
        }
        return instance;
    }

    public long saveUser(BaseUser user) {
        return LegacyPrefsStore.getInstance().saveUser(user);
    }

    public long saveUserInfo(UserInfo userInfo) {
        return LegacyPrefsStore.getInstance().saveUserInfo(userInfo);
    }

    /**
     * Reads the one user stored under the preferences key.
     */
    public BaseUser getUser(String uid) {
        return LegacyPrefsStore.getInstance().getUser();
    }

    public void cacheResponse(String url, String content) {
        HttpCache cache = new HttpCache();
        cache.setUrl(url);
        cache.setContent(content);
        long timeStamp = Calendar.getInstance().getTimeInMillis();

        // Expiry is now plus 15 days: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms. That product
        // still fits in int arithmetic before it is added to the long.
        timeStamp += (15 * 24 * 60 * 60 * 1000);
        Calendar.getInstance().setTimeInMillis(timeStamp);
        cache.setExpired(timeStamp);
        // insertOrReplace replaces a row with the same key instead of failing on a duplicate.
        instance.httpCacheDao.insertOrReplace(cache);
    }

    public void saveCities(List<City> cities) {

        // Replaces the whole table: all rows are deleted before the new list is inserted, one
        // insert per city.
        instance.cityDao.deleteAll();
        for (City city : cities) {
            instance.cityDao.insert(city);
        }
    }

    public UserInfo getUserInfo(String uid) {
        return LegacyPrefsStore.getInstance().getUserInfo();
    }

    public void clearSearchRecords() {
        instance.singleRecordDao.deleteAll();
    }

    public List<City> getCities() {
        QueryBuilder<City> builder = instance.cityDao.queryBuilder();
        return builder != null ? builder.list() : null;
    }

    public List<String> searchRecords(String input) {

        List<SingleRecord> singleRecords = instance.singleRecordDao.queryBuilder().list();
        List<String> resultList = new ArrayList<>();

        if (singleRecords == null) return resultList;

        // Walks from the last row back to the first, so results come out in reverse query order. A
        // word equal to the input is left out, and an empty input matches every other stored word.
        for (int i = singleRecords.size() - 1; i >= 0; i--) {

            if (singleRecords.get(i).getWord().contains(input)
                    && !singleRecords.get(i).getWord().equals(input)) {
                resultList.add(singleRecords.get(i).getWord());
            }
        }

        return resultList;
    }

    public void saveSearchRecord(String word) {

        // Null or empty words are never stored.
        if (!TextUtils.isEmpty(word)) {

            SingleRecord singleRecord = new SingleRecord();
            singleRecord.setWord(word);
            instance.singleRecordDao.insertOrReplace(singleRecord);
        }
    }

    public String getCachedResponse(String url) {
        QueryBuilder<HttpCache> builder = instance.httpCacheDao.queryBuilder();
        builder.where(HttpCacheDao.Properties.Url.eq(url));

        // Only the first matching row is looked at. A row whose expiry has passed is deleted and
        // null is returned, the same result as having no row, so the caller must fetch again.
        if (builder.list().size() > 0) {
            HttpCache httpCache = builder.list().get(0);
            long expired = httpCache.getExpired();
            long now = Calendar.getInstance().getTimeInMillis();
            if (now <= expired) {
                return httpCache.getContent();
            } else {
                instance.httpCacheDao.delete(httpCache);
            }
        }

        return null;
    }
}
