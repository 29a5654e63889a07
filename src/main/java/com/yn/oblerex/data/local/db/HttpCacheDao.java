/*
 * Maps HttpCache objects to rows of the HTTP_CACHE table, keyed by the URL string. The static
 * methods create and drop the table. bindValues writes url, content and expired into statement
 * slots 1 to 3, and readEntity and readKey read them back from cursor columns offset, offset+1 and
 * offset+2. Every column is NOT NULL and is bound and read without null checks, so url and content
 * must both be set before a write.
 */
package com.yn.oblerex.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

@SuppressWarnings("ALL")
public class HttpCacheDao extends AbstractDao<HttpCache, String> {

    public static final String TABLENAME = "HTTP_CACHE";


    public static class Properties {
        /**
         * Because the key is a text column, SQLite's row id is not the key for this table.
         */
        public static final Property Url = new Property(0, String.class, "url", true, "URL");
        public static final Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public static final Property Expired = new Property(2, long.class, "expired", false, "EXPIRED");
    }


    public HttpCacheDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public HttpCacheDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With URL as TEXT PRIMARY KEY, a second insert for the same URL conflicts with the
        // existing row instead of adding a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"HTTP_CACHE\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"CONTENT\" TEXT NOT NULL ," + // 1: content
                "\"EXPIRED\" INTEGER NOT NULL );"); // 2: expired
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HTTP_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HttpCache entity) {
        stmt.clearBindings();

        // Android's bindString throws on null, so an entity with a null url or content fails here.
        stmt.bindString(1, entity.getUrl());
        stmt.bindString(2, entity.getContent());
        stmt.bindLong(3, entity.getExpired());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HttpCache entity) {
        stmt.clearBindings();

        // The order is fixed as in the other overload, and slot 3 stores expired as an INTEGER.
        stmt.bindString(1, entity.getUrl());
        stmt.bindString(2, entity.getContent());
        stmt.bindLong(3, entity.getExpired());
    }

    @Override
    public String getKey(HttpCache entity) {
        if (entity != null) {
            // The full URL string is the key, so loads and deletes by key must pass the exact URL.
            return entity.getUrl();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


    @Override
    public HttpCache readEntity(Cursor cursor, int offset) {
        // Columns are read without isNull checks, which relies on the NOT NULL schema.
        HttpCache entity = new HttpCache(
                cursor.getString(offset + 0), // url
                cursor.getString(offset + 1), // content
                cursor.getLong(offset + 2) // expired
        );
        return entity;
    }


    @Override
    public void readEntity(Cursor cursor, HttpCache entity, int offset) {
        entity.setUrl(cursor.getString(offset + 0));
        entity.setContent(cursor.getString(offset + 1));
        entity.setExpired(cursor.getLong(offset + 2));
    }


    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }


    @Override
    protected final String updateKeyAfterInsert(HttpCache entity, long rowId) {
        // The key is the URL, so rowId is ignored, the entity is left unchanged and its url is
        // returned; inserting url "u" returns "u" whatever row id SQLite assigned.
        return entity.getUrl();
    }
}
