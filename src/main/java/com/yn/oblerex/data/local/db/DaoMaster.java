/*
 * Builds the database schema from the three DAOs and hands out sessions over it. OpenHelper
 * creates every table when a database is first made at SCHEMA_VERSION. DevOpenHelper answers any
 * version change by dropping all tables and recreating them, so stored rows are lost. The
 * constructor registers each DAO class so that its config lands in daoConfigMap, which newSession
 * passes on to every DaoSession.
 */
package com.yn.oblerex.data.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists false, any table that already exists makes its CREATE statement fail.
        SingleRecordDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        HttpCacheDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        SingleRecordDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        HttpCacheDao.dropTable(db, ifExists);
    }


    /**
     * This version is passed to the open helper, and a database stored under a different version
     * goes through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 14;

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing ifExists true lets the drops succeed even for tables that the old schema
            // lacked.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Using ifNotExists false is acceptable here because the open helper calls onCreate
            // only for a database that has just been created.
            createAllTables(db, false);
        }
    }

    /** Creates a new data access session based on the SQLiteDatabase. */
    public static DaoSession newDevSession(Context context, String name) {
        // Opens a writable database, created or upgraded as needed, using the helper that drops
        // tables on upgrade.
        org.greenrobot.greendao.database.Database db = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, and a DAO left out here would
        // make DaoSession's lookup of its config fail.
        registerDaoClass(SingleRecordDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(HttpCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With no argument, the session type is IdentityScopeType.Session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The identity scope type decides how this session caches loaded entities.
        return new DaoSession(db, type, daoConfigMap);
    }

}
