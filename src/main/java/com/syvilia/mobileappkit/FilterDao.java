/*
 * Maps Filter objects to rows of the FILTER table and back for greenDAO's AbstractDao, keyed by
 * the Long id in column _id. Properties gives each field an ordinal and a column name, and
 * createTable lays out the columns in that same order. On write, bindValues fills statement slot
 * ordinal+1 from each non-null field; on read, the readEntity methods take column offset+ordinal
 * and turn NULL into null. After an insert, updateKeyAfterInsert stores the new row id, and getKey
 * hands it back for updates and deletes.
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
 * DAO for table "FILTER".
*/
public class FilterDao extends AbstractDao<Filter, Long> {

    public static final String TABLENAME = "FILTER";

    /**
     * Properties of entity Filter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first number is the column ordinal used by bindValues and readEntity; true marks the
         * primary key, and _id is the column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property LocationName = new Property(2, String.class, "locationName", false, "LOCATION_NAME");
        public final static Property Latitude = new Property(3, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, Double.class, "longitude", false, "LONGITUDE");
        public final static Property SearchRadius = new Property(5, Integer.class, "searchRadius", false, "SEARCH_RADIUS");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property IsFavorite = new Property(7, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        /**
         * Declared as Date but kept in an INTEGER column as epoch milliseconds.
         */
        public final static Property AddedToFavoritesDate = new Property(8, Date.class, "addedToFavoritesDate", false, "ADDED_TO_FAVORITES_DATE");
        public final static Property ServiceFilterArray = new Property(9, String.class, "serviceFilterArray", false, "SERVICE_FILTER_ARRAY");
        public final static Property FuelFilterArray = new Property(10, String.class, "fuelFilterArray", false, "FUEL_FILTER_ARRAY");
        public final static Property BrandFilterArray = new Property(11, String.class, "brandFilterArray", false, "BRAND_FILTER_ARRAY");
        public final static Property FuelStationTypeFilterArray = new Property(12, String.class, "fuelStationTypeFilterArray", false, "FUEL_STATION_TYPE_FILTER_ARRAY");
    };


    public FilterDao(DaoConfig config) {
        super(config);
    }
    
    public FilterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'FILTER', which
        // leaves an existing table and its rows alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from handing out a row id that was used before, even after
        // the row with the highest id is deleted.
        db.execSQL("CREATE TABLE " + constraint + "'FILTER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'LOCATION_NAME' TEXT," + // 2: locationName
                "'LATITUDE' REAL," + // 3: latitude
                "'LONGITUDE' REAL," + // 4: longitude
                "'SEARCH_RADIUS' INTEGER," + // 5: searchRadius
                "'TYPE' INTEGER," + // 6: type
                "'IS_FAVORITE' INTEGER," + // 7: isFavorite
                "'ADDED_TO_FAVORITES_DATE' INTEGER," + // 8: addedToFavoritesDate
                "'SERVICE_FILTER_ARRAY' TEXT," + // 9: serviceFilterArray
                "'FUEL_FILTER_ARRAY' TEXT," + // 10: fuelFilterArray
                "'BRAND_FILTER_ARRAY' TEXT," + // 11: brandFilterArray
                "'FUEL_STATION_TYPE_FILTER_ARRAY' TEXT);"); // 12: fuelStationTypeFilterArray
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists false gives DROP TABLE 'FILTER', which fails if the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FILTER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Filter entity) {
        // The statement may still hold values bound for a previous entity; without clearing them,
        // a null field here would keep the old value instead of binding NULL.
        stmt.clearBindings();
 
        // Slot numbers are one more than the Properties ordinal: the id, ordinal 0, goes to slot
        // 1, and the last list, ordinal 12, goes to slot 13.
        Long id = entity.getId();
        if (id != null) {
            // If id is null the slot stays NULL, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(3, locationName);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(4, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }
 
        Integer searchRadius = entity.getSearchRadius();
        if (searchRadius != null) {
            // The Integer widens to a long; an SQLite INTEGER holds it unchanged.
            stmt.bindLong(6, searchRadius);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            // TRUE is bound as 1 and FALSE as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(8, isFavorite ? 1l: 0l);
        }
 
        Date addedToFavoritesDate = entity.getAddedToFavoritesDate();
        if (addedToFavoritesDate != null) {
            // For example, a Date one second after the epoch is stored as 1000.
            stmt.bindLong(9, addedToFavoritesDate.getTime());
        }
 
        String serviceFilterArray = entity.getServiceFilterArray();
        if (serviceFilterArray != null) {
            stmt.bindString(10, serviceFilterArray);
        }
 
        String fuelFilterArray = entity.getFuelFilterArray();
        if (fuelFilterArray != null) {
            stmt.bindString(11, fuelFilterArray);
        }
 
        String brandFilterArray = entity.getBrandFilterArray();
        if (brandFilterArray != null) {
            stmt.bindString(12, brandFilterArray);
        }
 
        String fuelStationTypeFilterArray = entity.getFuelStationTypeFilterArray();
        if (fuelStationTypeFilterArray != null) {
            stmt.bindString(13, fuelStationTypeFilterArray);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Filter readEntity(Cursor cursor, int offset) {
        // Builds a new Filter from columns offset to offset+12 in constructor order. Each NULL
        // column becomes null, column 7 becomes true for any non-zero value, and column 8 becomes
        // a new Date from its milliseconds.
        Filter entity = new Filter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // locationName
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // latitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // searchRadius
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isFavorite
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // addedToFavoritesDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // serviceFilterArray
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fuelFilterArray
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // brandFilterArray
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // fuelStationTypeFilterArray
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Filter entity, int offset) {
        // Overwrites every field of an existing Filter from the row, setting fields to null where
        // the column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocationName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLatitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setSearchRadius(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsFavorite(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAddedToFavoritesDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setServiceFilterArray(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFuelFilterArray(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBrandFilterArray(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFuelStationTypeFilterArray(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Filter entity, long rowId) {
        // rowId is what SQLite returned for the insert; writing it into the entity lets later
        // update and delete calls find this row through getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Filter entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true tells the base class that this entity may be changed in place, as
        // updateKeyAfterInsert and the second readEntity do.
        return true;
    }
    
}
