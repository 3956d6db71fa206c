/*
 * Maps NewsHistory objects, whose only field is the Long id, to the one-column NEWS_HISTORY table
 * for greenDAO. Because the key is the only column, bindValues, both readEntity methods and
 * readKey all touch column 0, which is statement slot 1.
 */
package com.syvilia.mobileappkit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NEWS_HISTORY".
*/
public class NewsHistoryDao extends AbstractDao<NewsHistory, Long> {

    public static final String TABLENAME = "NEWS_HISTORY";

    /**
     * Properties of entity NewsHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };


    public NewsHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public NewsHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, unlike FILTER and SEARCH, so
        // SQLite may reuse the id of a deleted highest row.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS_HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_HISTORY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NewsHistory entity) {
        // Cleared first so that a null id on this entity binds NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the slot NULL, so SQLite chooses the next row id on insert; a given id
        // is stored as is.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsHistory readEntity(Cursor cursor, int offset) {
        NewsHistory entity = new NewsHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewsHistory entity, long rowId) {
        // Stores the id SQLite assigned, so an object inserted with a null id holds its key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsHistory entity) {
        // A null entity gives null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
