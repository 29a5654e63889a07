/*
 * Keeps the city list in a greenDAO SQLite database and hands the same session to
 * LegacyLocalCache. getInstance opens the database once, builds a session and caches the city,
 * search-record and HTTP-cache DAOs on the singleton. getCities and saveCities then do their DAO
 * work on the IO scheduler from SchedulerProviderImpl. The nested open helper decides which tables
 * are added when the schema version rises.
 */
package com.yn.oblerex.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.local.db.City;
import com.yn.oblerex.data.local.db.CityDao;
import com.yn.oblerex.data.local.db.DaoMaster;
import com.yn.oblerex.data.local.db.DaoSession;
import com.yn.oblerex.data.local.db.HttpCacheDao;
import com.yn.oblerex.data.local.db.SingleRecordDao;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.transform.scheduler.SchedulerProviderImpl;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DbCityStore implements CityStore {
    private DaoSession daoSession;

    private static DbCityStore instance;

    private CityDao cityDao;
    private SingleRecordDao singleRecordDao;
    private HttpCacheDao httpCacheDao;

    private SchedulerProvider scheduler;

    private DbCityStore() {
        scheduler = SchedulerProviderImpl.getInstance();
    }

    private static DaoMaster createDaoMaster(Context context) {
        // Every caller shares the database file "oblerex_db", opened writable on first access.
        DaoMaster.OpenHelper helper = new OblerexOpenHelper(context.getApplicationContext(), "oblerex_db");
        SQLiteDatabase db = helper.getWritableDatabase();
        return new DaoMaster(db);
    }

    /**
     * Builds the singleton and all its DAOs in one synchronized step, using the application
     * context from BaseApplication. getCities and saveCities read instance.cityDao, so they depend
     * on this call having run first.
     */
    public static synchronized DbCityStore getInstance() {
        if (instance == null) {
            instance = new DbCityStore();
            instance.daoSession = createSession(BaseApplication.getInstance());
            instance.singleRecordDao = instance.daoSession.getSingleRecordDao();
            instance.cityDao = instance.daoSession.getCityDao();
            instance.httpCacheDao = instance.daoSession.getHttpCacheDao();
        }
        return instance;
    }

    private static DaoSession createSession(Context context) {
        return createDaoMaster(context.getApplicationContext()).newSession();
    }

    @Override
    public Observable<List<City>> getCities() {
        // just(1) is only a trigger: observeOn moves the map onto the IO scheduler, so the query
        // runs there and only once the caller subscribes.
        return Observable.just(1).observeOn(scheduler.getIoScheduler()).map(new Func1<Integer, List<City>>() {
            @Override
            public List<City> call(Integer integer) {
                QueryBuilder<City> builder = instance.cityDao.queryBuilder();
                return builder != null ? builder.list() : null;
            }
        });
    }

    @Override
    public void saveCities(@NonNull List<City> cities) {
        // Subscribes at once and returns without waiting. On the IO scheduler the table is emptied
        // and then refilled from the given list, so an empty list leaves no cities stored.
        Observable.<List<City>>just(cities).observeOn(scheduler.getIoScheduler()).subscribe(new Action1<List<City>>() {
            @Override
            public void call(List<City> cities) {
                instance.cityDao.deleteAll();
                for (City city : cities) {
                    instance.cityDao.insert(city);
                }
            }
        });
    }

    /**
     * Package-private so LegacyLocalCache reuses this session rather than opening the database a
     * second time.
     */
    DaoSession getDaoSession() {
        return daoSession;
    }

    private static class OblerexOpenHelper extends DaoMaster.DevOpenHelper {

        OblerexOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            if (oldVersion < 8) {
                super.onUpgrade(db, oldVersion, newVersion);
                return;
            }

            if (oldVersion <= 8) {
                CityDao.createTable(db, true);
            }

            if (oldVersion <= 10) {
                HttpCacheDao.createTable(db, true);
            }
        }
    }
}
