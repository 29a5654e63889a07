/*
 * Maps the User entity to the SQLite table USER for greenDAO. The static methods create and drop
 * the table, bindValues writes an entity into an insert or update statement, and readKey and
 * readEntity turn cursor columns back into objects. Column order is shared by the Properties
 * ordinals, the CREATE TABLE column list, the 1-based bind indexes and the 0-based cursor offsets,
 * so all four must change together. The text uid is the key, so the SQLite row id is not copied
 * back after an insert.
 */
package mobi.oblerex.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER.
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark uid as the primary key; each ordinal matches the
         * column's position in the table definition below.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Cellphone = new Property(1, String.class, "cellphone", false, "CELLPHONE");
        public final static Property Uname = new Property(2, String.class, "uname", false, "UNAME");
        public final static Property Balance = new Property(3, String.class, "balance", false, "BALANCE");
        public final static Property Is_complete = new Property(4, String.class, "is_complete", false, "IS_COMPLETE");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'UID' TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: uid
                "'CELLPHONE' TEXT NOT NULL ," + // 1: cellphone
                "'UNAME' TEXT," + // 2: uname
                "'BALANCE' TEXT," + // 3: balance
                "'IS_COMPLETE' TEXT);"); // 4: is_complete
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first leaves any parameter not bound below as NULL, so a null uname, balance or
        // is_complete is stored as NULL rather than a value left over from an earlier use of this
        // statement.
        stmt.clearBindings();
 
        // Uid and cellphone are bound without a null check, and both columns are NOT NULL; a null
        // value here makes bindString throw.
        stmt.bindString(1, entity.getUid());
        stmt.bindString(2, entity.getCellphone());
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(3, uname);
        }
 
        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(4, balance);
        }
 
        String is_complete = entity.getIs_complete();
        if (is_complete != null) {
            stmt.bindString(5, is_complete);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset says where those columns begin in
        // the cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its ordinal: with offset 5, for example, balance comes
        // from cursor column 8.
        User entity = new User( //
            cursor.getString(offset + 0), // uid
            cursor.getString(offset + 1), // cellphone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // balance
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // is_complete
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the constructor form
        // above.
        entity.setUid(cursor.getString(offset + 0));
        entity.setCellphone(cursor.getString(offset + 1));
        entity.setUname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBalance(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIs_complete(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // Returns the entity's own uid instead of the SQLite rowId, because the key is a text
        // column.
        return entity.getUid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows existing USER rows to be updated through this DAO.
        return true;
    }
    
}
