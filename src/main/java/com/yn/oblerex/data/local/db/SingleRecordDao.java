/*
 * Maps SingleRecord objects, each holding only a word string, to the one-column SINGLE_RECORD
 * table, where that word is the primary key. The table can therefore hold each word only once.
 * Storing a record binds the word in slot 1, and loading reads it back from the cursor column at
 * offset. DaoMaster calls the static methods to create and drop the table.
 */
package com.yn.oblerex.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * 
 * 单条记录数据访问层
 */
@SuppressWarnings("ALL")
public class SingleRecordDao extends AbstractDao<SingleRecord, String> {

    public static final String TABLENAME = "SINGLE_RECORD";

    public static class Properties {
        public static final Property Word = new Property(0, String.class, "word", true, "WORD");
    }

    public SingleRecordDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public SingleRecordDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because WORD is TEXT PRIMARY KEY NOT NULL, inserting the same word twice conflicts
        // instead of adding a duplicate row.
        db.execSQL("CREATE TABLE " + constraint + "\"SINGLE_RECORD\" (" +
                "\"WORD\" TEXT PRIMARY KEY NOT NULL );"); // 0: word
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SINGLE_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SingleRecord entity) {
        stmt.clearBindings();
 
        // The word goes into bindString unchecked, so it must be non-null.
        stmt.bindString(1, entity.getWord());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SingleRecord entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getWord());
    }

    @Override
    public String getKey(SingleRecord entity) {
        if(entity != null) {
            // The word is its own key, so loading by key returns the record for that exact word.
            return entity.getWord();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    
    @Override
    public SingleRecord readEntity(Cursor cursor, int offset) {
        // Reads the column at offset with no null check, which relies on the NOT NULL schema.
        SingleRecord entity = new SingleRecord(
            cursor.getString(offset + 0) // word
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SingleRecord entity, int offset) {
        // Overwrites the word of an existing instance in place.
        entity.setWord(cursor.getString(offset + 0));
     }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    
    
    @Override
    protected final String updateKeyAfterInsert(SingleRecord entity, long rowId) {
        // As in HttpCacheDao, the text key is kept and rowId is not used.
        return entity.getWord();
    }
}
