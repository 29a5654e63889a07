package com.yn.oblerex.data.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.b.f;
import org.greenrobot.greendao.b_2;
import org.greenrobot.greendao.c.d;

public class DaoMaster extends b_2 {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.b.a_2 db, boolean ifNotExists) {
        SingleRecordDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        HttpCacheDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.b.a_2 db, boolean ifExists) {
        SingleRecordDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        HttpCacheDao.dropTable(db, ifExists);
    }


    /**
     * Passed to the open helper as the database version. Any change to a createTable should come
     * with a raise here so the upgrade path runs.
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
        public void onUpgrade(org.greenrobot.greendao.b.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table, HTTP_CACHE and CITY included, is dropped and rebuilt, so no rows
            // survive an upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends org.greenrobot.greendao.b.b_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.b.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** Creates a new data access session based on the SQLiteDatabase. */
    public static DaoSession newDevSession(Context context, String name) {
        // Sessions made here use DevOpenHelper, so a version change wipes all stored data.
        org.greenrobot.greendao.b.a_2 db = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new f(db));
    }

    /**
     * Every DAO that DaoSession reads from daoConfigMap must be registered here, or its lookup
     * there returns null.
     */
    public DaoMaster(org.greenrobot.greendao.b.a_2 db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SingleRecordDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(HttpCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With no argument, the session type is d.Session.
        return new DaoSession(db, d.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(d type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
