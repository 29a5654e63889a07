package com.yn.oblerex.data.local.db;

import java.util.Map;

import org.greenrobot.greendao.c.d;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.d.a_2;

/**
 *
 * 管理各数据访问对象的会话
 */
@SuppressWarnings("ALL")
public class DaoSession extends c_2{

    private final a_2 singleRecordDaoConfig;
    private final a_2 cityDaoConfig;
    private final a_2 httpCacheDaoConfig;

    private final SingleRecordDao singleRecordDao;
    private final CityDao cityDao;
    private final HttpCacheDao httpCacheDao;

    /**
     * All three DAO classes must be present in daoConfigMap, or the lookups below throw
     * NullPointerException. The same type is set on every config.
     */
    public DaoSession(org.greenrobot.greendao.b.a_2 db, d type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        singleRecordDaoConfig = daoConfigMap.get(SingleRecordDao.class).a();
        singleRecordDaoConfig.a(type);
        cityDaoConfig = daoConfigMap.get(CityDao.class).a();
        cityDaoConfig.a(type);
        httpCacheDaoConfig = daoConfigMap.get(HttpCacheDao.class).a();
        httpCacheDaoConfig.a(type);

        singleRecordDao = new SingleRecordDao(singleRecordDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        httpCacheDao = new HttpCacheDao(httpCacheDaoConfig, this);

        registerDao(SingleRecord.class, singleRecordDao);
        registerDao(City.class, cityDao);
        registerDao(HttpCache.class, httpCacheDao);
    }
    
    /**
     * Runs on all three DAO configs, so a DAO added to the session must be added here too.
     */
    public void clear() {
        singleRecordDaoConfig.b().a();
        cityDaoConfig.b().a();
        httpCacheDaoConfig.b().a();
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public HttpCacheDao getHttpCacheDao() {
        return httpCacheDao;
    }

    public SingleRecordDao getSingleRecordDao() {
        return singleRecordDao;
    }

}
