/*
 * Maps Station objects to rows of the STATION SQLite table for greenDAO's AbstractDao, keyed by
 * the String stationId. createTable and dropTable manage the schema. bindValues writes an entity
 * into a prepared statement. readKey and both readEntity methods turn a cursor row back into a key
 * or a Station. One column order is shared by the Properties ordinals, the CREATE TABLE column
 * list, the 1-based bind indexes and the 0-based cursor offsets, so adding or moving a column
 * means changing all four together.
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
 * DAO for table "STATION".
*/
public class StationDao extends AbstractDao<Station, String> {

    /**
     * The SQL in createTable and dropTable spells the table name out instead of using this
     * constant, so a rename has to be made in all three places.
     */
    public static final String TABLENAME = "STATION";

    /**
     * Properties of entity Station.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make this the primary key; it is read at cursor offset + 0
         * and bound at statement index 1.
         */
        public final static Property StationId = new Property(0, String.class, "stationId", true, "STATION_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Street = new Property(2, String.class, "street", false, "STREET");
        public final static Property ZipCode = new Property(3, String.class, "zipCode", false, "ZIP_CODE");
        public final static Property City = new Property(4, String.class, "city", false, "CITY");
        public final static Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public final static Property Phone = new Property(6, String.class, "phone", false, "PHONE");
        public final static Property Fax = new Property(7, String.class, "fax", false, "FAX");
        /**
         * Latitude and Longitude are boxed Doubles, so a station without coordinates is stored as
         * SQL NULL rather than 0.0.
         */
        public final static Property Latitude = new Property(8, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(9, Double.class, "longitude", false, "LONGITUDE");
        /**
         * Stored in an INTEGER column, bound through bindLong and read back with getInt, so only
         * int-sized values round-trip.
         */
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        /**
         * Both dates are held as epoch milliseconds in INTEGER columns: bindValues writes
         * getTime() and readEntity wraps getLong in a new Date, so a Date of 1000 ms is stored as
         * 1000.
         */
        public final static Property ValidFrom = new Property(11, Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTill = new Property(12, Date.class, "validTill", false, "VALID_TILL");
        public final static Property Brands = new Property(13, String.class, "brands", false, "BRANDS");
        public final static Property Fuels = new Property(14, String.class, "fuels", false, "FUELS");
        public final static Property Services = new Property(15, String.class, "services", false, "SERVICES");
        public final static Property FuelStationType = new Property(16, String.class, "fuelStationType", false, "FUEL_STATION_TYPE");
    };


    public StationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form hands the DaoSession to the base class; the single-argument form gives it
     * none.
     */
    public StationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'STATION' (...",
        // so it can run against a schema that already has the table; with false, SQLite fails if
        // the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATION_ID is TEXT PRIMARY KEY NOT NULL, so inserting a Station whose id is null fails,
        // and inserting a second row with the same id conflicts.
        db.execSQL("CREATE TABLE " + constraint + "'STATION' (" + //
                "'STATION_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: stationId
                "'NAME' TEXT," + // 1: name
                "'STREET' TEXT," + // 2: street
                "'ZIP_CODE' TEXT," + // 3: zipCode
                "'CITY' TEXT," + // 4: city
                "'COUNTRY' TEXT," + // 5: country
                "'PHONE' TEXT," + // 6: phone
                "'FAX' TEXT," + // 7: fax
                "'LATITUDE' REAL," + // 8: latitude
                "'LONGITUDE' REAL," + // 9: longitude
                "'TYPE' INTEGER," + // 10: type
                "'VALID_FROM' INTEGER," + // 11: validFrom
                "'VALID_TILL' INTEGER," + // 12: validTill
                "'BRANDS' TEXT," + // 13: brands
                "'FUELS' TEXT," + // 14: fuels
                "'SERVICES' TEXT," + // 15: services
                "'FUEL_STATION_TYPE' TEXT);"); // 16: fuelStationType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the drop is a no-op on a missing table; with false, SQLite raises an
        // error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Station entity) {
        // The statement is reused between entities and null fields are skipped below, so without
        // clearing, a value bound for the previous entity would stay at that index; after
        // clearBindings, unbound parameters are NULL.
        stmt.clearBindings();
 
        // SQLite parameter indexes start at 1, so each field binds at its Property ordinal plus
        // one: stationId (ordinal 0) at 1, fuelStationType (ordinal 16) at 17.
        String stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindString(1, stationId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(3, street);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(4, zipCode);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(5, city);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(7, phone);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(8, fax);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // The Double is unboxed only after the null check, which is what keeps a missing
            // coordinate as NULL.
            stmt.bindDouble(9, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(10, longitude);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer is widened to long for bindLong; readEntity narrows it again with
            // getInt.
            stmt.bindLong(11, type);
        }
 
        Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // Written as milliseconds since the epoch, matching new Date(getLong(...)) in
            // readEntity.
            stmt.bindLong(12, validFrom.getTime());
        }
 
        Date validTill = entity.getValidTill();
        if (validTill != null) {
            stmt.bindLong(13, validTill.getTime());
        }
 
        String brands = entity.getBrands();
        if (brands != null) {
            stmt.bindString(14, brands);
        }
 
        String fuels = entity.getFuels();
        if (fuels != null) {
            stmt.bindString(15, fuels);
        }
 
        String services = entity.getServices();
        if (services != null) {
            stmt.bindString(16, services);
        }
 
        String fuelStationType = entity.getFuelStationType();
        if (fuelStationType != null) {
            stmt.bindString(17, fuelStationType);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which lets the row hold
        // other columns before it; the key sits at offset + 0, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Station readEntity(Cursor cursor, int offset) {
        // Arguments follow the Station constructor's order, which must match the column ordinals;
        // each isNull check keeps SQL NULL as Java null, which for the numeric and date columns is
        // what stops a number or Date being read from it.
        Station entity = new Station( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // stationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // street
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // zipCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // city
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // country
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phone
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fax
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // latitude
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // validFrom
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // validTill
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // brands
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // fuels
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // services
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // fuelStationType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Station entity, int offset) {
        // Refills an existing Station in place with the same offset-to-field mapping as the
        // constructor form, overwriting every field, including setting it to null where the column
        // is NULL.
        entity.setStationId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStreet(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setZipCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountry(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFax(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLatitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLongitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // A NULL date column clears the field instead of leaving the entity's old Date.
        entity.setValidFrom(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setValidTill(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setBrands(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFuels(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setServices(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFuelStationType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Station entity, long rowId) {
        // The key is the TEXT stationId the entity already carries, so the SQLite row id passed in
        // is not used.
        return entity.getStationId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Station entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getStationId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Station rows of this DAO can be updated.
        return true;
    }
    
}
