/*
 * Keeps one shared greenDAO session and exposes lookup, upsert, update and bulk-delete calls on
 * the user and user-info tables, keyed by uid. The first getInstance call sets up the session and
 * both DAOs, and every instance method reads them from that shared instance.
 */
package mobi.oblerex.android.db;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import mobi.oblerex.android.core.OblerexApplication;

public class DataHelper {

	private static DataHelper instance;

	private static Context appContext;

	private DataHelper() {
	}

	private DaoSession mDaoSession;

	private UserDao userDao;
	private UserInfoDao userInfoDao;

	/**
	 * The context is used only on the first call, to fetch the DAO session; later calls return the
	 * same object whatever context is passed.
	 */
	public static DataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataHelper();
			if (appContext == null) {
				appContext = OblerexApplication.gainContext();
			}
			instance.mDaoSession = OblerexApplication
					.getDaoSession(context);
			instance.userDao = instance.mDaoSession.getUserDao();
			instance.userInfoDao = instance.mDaoSession.getUserInfoDao();
		}

		return instance;
	}

	/**
	 * Returns the first row whose uid matches, or null when none does.
	 */
	public User getUser(String uid) {
		QueryBuilder<User> qb = instance.userDao.queryBuilder();
		qb.where(UserDao.Properties.Uid.eq(uid));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	public UserInfo getUserInfo(String uid) {
		QueryBuilder<UserInfo> qb = instance.userInfoDao.queryBuilder();
		qb.where(UserInfoDao.Properties.Uid.eq(uid));
		return qb.list().size() > 0 ? qb.list().get(0) : null;
	}

	/**
	 * insertOrReplace overwrites any existing row with the same uid instead of failing on the
	 * duplicate key.
	 */
	public long saveUser(User user) {
		return instance.userDao.insertOrReplace(user);
	}

	public long saveUserInfo(UserInfo userInfo) {
		return instance.userInfoDao.insertOrReplace(userInfo);
	}

	public void updateUser(User user) {
		instance.userDao.update(user);
	}

	public void updateUserInfo(UserInfo userInfo) {
		instance.userInfoDao.update(userInfo);
	}

	public List<User> getAllUsers() {
		QueryBuilder<User> qb = instance.userDao.queryBuilder();
		qb.orderDesc(UserDao.Properties.Uid);

		return qb.list();
	}

	/**
	 * Clears both tables together; delAll is a plain alias for this.
	 */
	public void deleteAllUsers() {
		userDao.deleteAll();
		userInfoDao.deleteAll();
	}

	public void delAll() {
		deleteAllUsers();
	}


}
