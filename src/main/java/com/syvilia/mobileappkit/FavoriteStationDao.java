/*
 * Maps FavoriteStation entities to the FAVORITE_STATION SQLite table for greenDAO. The column
 * order is fixed by Properties and mirrored in createTable, bindValues and both readEntity
 * variants. The primary key is the caller-supplied station id string rather than a generated
 * number. The loading service deletes rows by matching this column against its type-suffixed
 * station keys.
 */
package com.syvilia.mobileappkit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "FAVORITE_STATION".
*/
public class FavoriteStationDao extends AbstractDao<FavoriteStation, String> {

    public static final String TABLENAME = "FAVORITE_STATION";

    /**
     * Properties of entity FavoriteStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * StationId is the primary key (fourth argument true) and maps to STATION_ID. The position
         * of each Property is the column index that the bind and read code relies on.
         */
        public final static Property StationId = new Property(0, String.class, "stationId", true, "STATION_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Label = new Property(2, String.class, "label", false, "LABEL");
        public final static Property Time = new Property(3, Date.class, "time", false, "TIME");
    };


    public FavoriteStationDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteStationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATION_ID is TEXT PRIMARY KEY NOT NULL, so inserting an entity whose stationId is null
        // fails even though bindValues skips it. A second plain insert with the same id also
        // conflicts with the key.
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE_STATION' (" + //
                "'STATION_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: stationId
                "'TYPE' INTEGER," + // 1: type
                "'LABEL' TEXT," + // 2: label
                "'TIME' INTEGER);"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE_STATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavoriteStation entity) {
        // Unset fields stay unbound after clearing and are stored as NULL; time is written as
        // epoch milliseconds.
        stmt.clearBindings();
 
        String stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindString(1, stationId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        Date time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, time.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the string key from the first column of the row at the given offset; NULL becomes
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteStation readEntity(Cursor cursor, int offset) {
        FavoriteStation entity = new FavoriteStation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // stationId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteStation entity, int offset) {
        entity.setStationId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Refreshes an existing entity in place, overwriting every field including the key.
        entity.setTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FavoriteStation entity, long rowId) {
        // The key is the station id the caller set, so the SQLite row id is ignored and the entity
        // is left unchanged.
        return entity.getStationId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FavoriteStation entity) {
        if(entity != null) {
            return entity.getStationId();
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
