/*
 * Holds one saved search filter, with one field per column of the FILTER table that FilterDao
 * creates: a place with coordinates and radius, a favorite state, and four lists kept as plain
 * strings. Every field is a boxed type so that a NULL column can come back as null. FilterDao
 * fills the object through the full constructor or the setters.
 */
package com.syvilia.mobileappkit;

/**
 * Entity mapped to table FILTER.
 */
public class Filter {

    /**
     * Null for a filter not yet saved; FilterDao.updateKeyAfterInsert writes the new row id here
     * after an insert.
     */
    private Long id;
    private String name;
    private String locationName;
    /**
     * Stored in a REAL column; null means that no coordinate was saved, which is different from
     * 0.0.
     */
    private Double latitude;
    private Double longitude;
    /**
     * No unit or range is checked here; the value is stored exactly as given.
     */
    private Integer searchRadius;
    private Integer type;
    /**
     * Has three states: true, false, or null when never set. FilterDao writes true as 1 and false
     * as 0.
     */
    private Boolean isFavorite;
    /**
     * Saved as epoch milliseconds; the same Date instance is kept without copying.
     */
    private java.util.Date addedToFavoritesDate;
    /**
     * These four fields are stored as TEXT and not parsed here, so whatever format the caller
     * writes is what comes back.
     */
    private String serviceFilterArray;
    private String fuelFilterArray;
    private String brandFilterArray;
    private String fuelStationTypeFilterArray;

    public Filter() {
    }

    /**
     * Parameter order matches the column order 0 to 12 that FilterDao.readEntity reads, so adding
     * a column means changing both together.
     */
    public Filter(Long id, String name, String locationName, Double latitude, Double longitude, Integer searchRadius, Integer type, Boolean isFavorite, java.util.Date addedToFavoritesDate, String serviceFilterArray, String fuelFilterArray, String brandFilterArray, String fuelStationTypeFilterArray) {
        this.id = id;
        this.name = name;
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.searchRadius = searchRadius;
        this.type = type;
        this.isFavorite = isFavorite;
        this.addedToFavoritesDate = addedToFavoritesDate;
        this.serviceFilterArray = serviceFilterArray;
        this.fuelFilterArray = fuelFilterArray;
        this.brandFilterArray = brandFilterArray;
        this.fuelStationTypeFilterArray = fuelStationTypeFilterArray;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getSearchRadius() {
        return searchRadius;
    }

    public void setSearchRadius(Integer searchRadius) {
        this.searchRadius = searchRadius;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public java.util.Date getAddedToFavoritesDate() {
        return addedToFavoritesDate;
    }

    public void setAddedToFavoritesDate(java.util.Date addedToFavoritesDate) {
        this.addedToFavoritesDate = addedToFavoritesDate;
    }

    public String getServiceFilterArray() {
        return serviceFilterArray;
    }

    public void setServiceFilterArray(String serviceFilterArray) {
        this.serviceFilterArray = serviceFilterArray;
    }

    public String getFuelFilterArray() {
        return fuelFilterArray;
    }

    public void setFuelFilterArray(String fuelFilterArray) {
        this.fuelFilterArray = fuelFilterArray;
    }

    public String getBrandFilterArray() {
        return brandFilterArray;
    }

    public void setBrandFilterArray(String brandFilterArray) {
        this.brandFilterArray = brandFilterArray;
    }

    public String getFuelStationTypeFilterArray() {
        return fuelStationTypeFilterArray;
    }

    public void setFuelStationTypeFilterArray(String fuelStationTypeFilterArray) {
        this.fuelStationTypeFilterArray = fuelStationTypeFilterArray;
    }

}
