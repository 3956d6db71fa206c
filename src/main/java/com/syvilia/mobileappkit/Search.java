/*
 * Holds one row of the SEARCH table: an auto-assigned id, a name, a nullable coordinate pair and
 * an integer type.
 */
package com.syvilia.mobileappkit;

/**
 * Entity mapped to table SEARCH.
 */
public class Search {

    /**
     * Null until SearchDao inserts the entity and writes back the new row id.
     */
    private Long id;
    private String name;
    /**
     * Null means that no coordinate is stored, not 0.0; SearchDao keeps the difference by binding
     * NULL.
     */
    private Double latitude;
    private Double longitude;
    private Integer type;

    public Search() {
    }

    /**
     * Argument order matches the column order 0 to 4 that SearchDao.readEntity uses.
     */
    public Search(Long id, String name, Double latitude, Double longitude, Integer type) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
