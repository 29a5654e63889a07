/*
 * Reads and writes User and UserInfo rows through greenDAO, using one lazily created instance that
 * holds the DAOs taken from the application's DaoSession. Lookups filter on the Uid property and
 * return the first match or null. Saves insert or replace by key, updates change existing rows,
 * and deleteAllUsers or delAll empties both tables together.
 */
package com.yn.oblerex.db;

import android.content.Context;

import com.yn.oblerex.core.OblerexApplication;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * @Description: 数据帮助类（处理用户数据的数据库读写）
 */
public class DataHelper {

    private static Context appContext;
    private static DataHelper instance;
    private DaoSession mDaoSession;
    private UserDao userDao;
    private UserInfoDao userInfoDao;

    private DataHelper() {

    }

    /**
     * Only the first call builds the instance and fetches both DAOs from the session that
     * OblerexApplication.getDaoSession(context) returns. Later calls return that same instance and
     * ignore their context argument.
     */
    public static DataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataHelper();
            if (appContext == null) {
                appContext = OblerexApplication.getContext();
            }
            instance.mDaoSession = OblerexApplication.getDaoSession(context);
            instance.userDao = instance.mDaoSession.getUserDao();
            instance.userInfoDao = instance.mDaoSession.getUserInfoDao();
        }
        return instance;
    }

    /**
     * Runs the Uid-equals query and returns the first row, or null when no row matches.
     */
    public User getUser(String num) {
        QueryBuilder<User> qb = instance.userDao.queryBuilder();
        qb.where(UserDao.Properties.Uid.eq(num));
        return qb.list().size() > 0 ? qb.list().get(0) : null;
    }

    public UserInfo getUserInfo(String uid) {
        QueryBuilder<UserInfo> qb = instance.userInfoDao.queryBuilder();
        qb.where(UserInfoDao.Properties.Uid.eq(uid));
        return qb.list().size() > 0 ? qb.list().get(0) : null;
    }

    /**
     * 保存user
     *
     * @param user
     * @return
     */
    public long saveUser(User user) {
        // greenDAO's insertOrReplace returns the row id, and replaces an existing row with the
        // same key instead of failing.
        return instance.userDao.insertOrReplace(user);
    }

    /**
     * 保存userinfo
     *
     * @param userinfo
     * @return
     */
    public long saveUserInfo(UserInfo userinfo) {
        return instance.userInfoDao.insertOrReplace(userinfo);
    }

    /**
     * update user
     * @param user
     */
    public void updateUser(User user) {
        instance.userDao.update(user);
    }

    /**
     * update userInfo
     * @param userinfo
     */
    public void updateUserInfo(UserInfo userinfo) {
        instance.userInfoDao.update(userinfo);
    }

    /**
     * Sorts on Uid in descending order, so the first element has the highest Uid.
     */
    public List<User> getAllUsers() {
        QueryBuilder<User> qb = instance.userDao.queryBuilder();
        qb.orderDesc(UserDao.Properties.Uid);
        return qb.list();
    }

    /**
     * Clears both tables, so no UserInfo row is left behind for a removed User.
     */
    public void deleteAllUsers() {
        userDao.deleteAll();
        userInfoDao.deleteAll();
    }

    public void delAll() {
        deleteAllUsers();
    }
}
