/*
 * Plain holder for one row of the FAV_HISTORY table, with a nullable field per column and only
 * getters and setters.
 */
package com.syvilia.mobileappkit;

/**
 * Entity mapped to table FAV_HISTORY.
 */
public class FavHistory {

    private Long id;
    private Integer type;
    /**
     * Keeps the caller's Date object; neither the constructor nor the setter copies it, so later
     * changes to that Date show up here.
     */
    private java.util.Date time;
    private String relatedId;

    public FavHistory() {
    }

    public FavHistory(Long id, Integer type, java.util.Date time, String relatedId) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.relatedId = relatedId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

}
