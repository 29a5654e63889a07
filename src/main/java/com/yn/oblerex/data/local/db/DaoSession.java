/*
 * Holds one instance of each DAO for a single session. The constructor clones each shared
 * DaoConfig so that this session gets its own identity scope of the requested type, builds the
 * DAOs on those copies, and registers them by entity class. clear empties the three scopes.
 */
package com.yn.oblerex.data.local.db;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 *
 * 管理各数据访问对象的会话
 */
@SuppressWarnings("ALL")
public class DaoSession extends AbstractDaoSession{

    private final DaoConfig singleRecordDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig httpCacheDaoConfig;

    private final SingleRecordDao singleRecordDao;
    private final CityDao cityDao;
    private final HttpCacheDao httpCacheDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from those of other sessions built
        // from the same map.
        singleRecordDaoConfig = daoConfigMap.get(SingleRecordDao.class).clone();
        singleRecordDaoConfig.initIdentityScope(type);
        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);
        httpCacheDaoConfig = daoConfigMap.get(HttpCacheDao.class).clone();
        httpCacheDaoConfig.initIdentityScope(type);

        singleRecordDao = new SingleRecordDao(singleRecordDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        httpCacheDao = new HttpCacheDao(httpCacheDaoConfig, this);

        // Registering by entity class lets the base session's generic insert and load calls find
        // the matching DAO.
        registerDao(SingleRecord.class, singleRecordDao);
        registerDao(City.class, cityDao);
        registerDao(HttpCache.class, httpCacheDao);
    }
    
    public void clear() {
        // Drops the cached entities, so later loads read rows from the database again.
        singleRecordDaoConfig.getIdentityScope().clear();
        cityDaoConfig.getIdentityScope().clear();
        httpCacheDaoConfig.getIdentityScope().clear();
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
