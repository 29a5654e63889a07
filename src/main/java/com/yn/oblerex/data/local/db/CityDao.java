/*
 * Maps City objects to rows of the CITY table through greenDAO: the static methods create and drop
 * the table, bindValues writes an entity into a prepared statement, and the readEntity and readKey
 * methods rebuild objects from a cursor row. The column order ID, CITY, PROVINCE is shared by the
 * Properties ordinals, the CREATE statement, the 1-based bind slots and the 0-based cursor
 * offsets, so all four must change together. The id is a primitive long key, while city and
 * province may be null.
 */
package com.yn.oblerex.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 *
 * 城市缓存数据访问层
 */
@SuppressWarnings("ALL")
public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "CITY";


    public static class Properties {
        /**
         * Ordinal 0 marks the primary-key column, and each ordinal matches the cursor offset that
         * readEntity adds for that column.
         */
        public static final Property Id = new Property(0, long.class, "id", true, "ID");
        public static final Property City = new Property(1, String.class, "city", false, "CITY");
        public static final Property Province = new Property(2, String.class, "province", false, "PROVINCE");
    }


    public CityDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public CityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建表
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "CITY" (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CITY\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CITY\" TEXT," + // 1: city
                "\"PROVINCE\" TEXT);"); // 2: province
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, City entity) {
        // Clearing first matters because a null city or province skips its bind, and without the
        // clear a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        // Bind slots are 1-based: slot 1 is ID, 2 is CITY and 3 is PROVINCE.
        stmt.bindLong(1, entity.getId());

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(2, city);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(3, province);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, City entity) {
        stmt.clearBindings();

        // This is the same binding as the SQLiteStatement overload, applied to greenDAO's
        // statement abstraction.
        stmt.bindLong(1, entity.getId());

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(2, city);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(3, province);
        }
    }


    @Override
    public Long getKey(City entity) {
        if (entity != null) {
            // The primitive id is boxed, so any non-null City yields a non-null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


    @Override
    public City readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and each nullable text
        // column is checked with isNull so that SQL NULL becomes Java null.
        City entity = new City(
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // city
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // province
        );
        return entity;
    }


    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Fills an existing instance in place instead of allocating a new one, reading the same
        // offsets as the constructor form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvince(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }


    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }


    @Override
    protected final Long updateKeyAfterInsert(City entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so SQLite's row id is the key and is copied back into the
        // entity; an insert that gets rowId 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
}
