/*
 * Gives the app one shared access point to the local greenDAO tables for users and user info.
 * getInstance builds the single instance on its first call, taking a DAO session from the
 * application class and caching the two DAOs. Every other method reads or writes through those
 * cached DAOs, so getInstance must have run before any of them is used.
 */
package com.yn.oblerex.db;

import android.content.Context;

import com.yn.oblerex.core.OblerexApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MyDataHelper {
	private static MyDataHelper instance = null;
	private static Context appContext;
	private MyDaoSession mDaoSession;
	private UserDao userDao;
	private UserInfoDao userInfoDao;

	private MyDataHelper() {

	}

	/**
	 * The context argument only matters on the first call; later calls return the cached instance
	 * and ignore whatever context is passed.
	 */
	public static MyDataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MyDataHelper();
			if (appContext == null) {
				appContext = OblerexApplication.getContext();
			}

			instance.mDaoSession = OblerexApplication.getDaoSession(context);
			instance.userDao = instance.mDaoSession.getUserDao();
			instance.userInfoDao = instance.mDaoSession.getUserInfoDao();

		}
		return instance;
	}

	// 查询用户数据
	public User getUser(String uid) {
		QueryBuilder<User> qb = instance.userDao.queryBuilder();
		qb.where(UserDao.Properties.Uid.eq(uid));
		// Returns null when no row has this uid, otherwise the first matching row.
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}
	
	// 查询用户数据
		public UserInfo getUserInfo(String uid) {
			QueryBuilder<UserInfo> qb = instance.userInfoDao.queryBuilder();
			qb.where(UserInfoDao.Properties.Uid.eq(uid));
			return qb.list().size() > 0 ? qb.list().get(0) : null;
		}

	// 新增数据
	public long saveUser(User VData) {
		// insertOrReplace overwrites a row with the same key instead of failing, and returns that
		// row's id.
		return instance.userDao.insertOrReplace(VData);
	}
	
	public long saveUserInfo(UserInfo cData) {

		return instance.userInfoDao.insertOrReplace(cData);
	}

	// 更新用户数据
	public void updateUser(User user) {
		instance.userDao.update(user);
	}
	
	// 更新用户数据
	public void updateUserInfo(UserInfo userInfo) {
		instance.userInfoDao.update(userInfo);
	}

	/**
	 * 
	 * @return 用户列表
	 */
	public List<User> getAllUsers() {
		QueryBuilder<User> qb = instance.userDao.queryBuilder();
		qb.orderDesc(UserDao.Properties.Uid);
		return qb.list();
	}


	public void deleteAllUsers() {
		// Empties the user info table along with the user table.
		userDao.deleteAll();
		userInfoDao.deleteAll();
	}

	public void delAll() {
		deleteAllUsers();
	}

}
