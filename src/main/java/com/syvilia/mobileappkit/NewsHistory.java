/*
 * Entity holding only a Long id, the single column of the NEWS_HISTORY table.
 */
package com.syvilia.mobileappkit;

/**
 * Entity mapped to table NEWS_HISTORY.
 */
public class NewsHistory {

    private Long id;

    public NewsHistory() {
    }

    public NewsHistory(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
