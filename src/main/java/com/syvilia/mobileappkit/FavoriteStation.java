/*
 * Plain holder for one row of the FAVORITE_STATION table; unlike most of the other entities it has
 * no numeric id, only a String stationId.
 */
package com.syvilia.mobileappkit;

/**
 * Entity mapped to table FAVORITE_STATION.
 */
public class FavoriteStation {

    private String stationId;
    private Integer type;
    private String label;
    /**
     * Holds the same Date instance the caller passed; no copy is made, so changing that Date later
     * changes this entity.
     */
    private java.util.Date time;

    public FavoriteStation() {
    }

    /**
     * Arguments follow the field order: stationId, type, label, time.
     */
    public FavoriteStation(String stationId, Integer type, String label, java.util.Date time) {
        this.stationId = stationId;
        this.type = type;
        this.label = label;
        this.time = time;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

}
