/*
 * Gson model of a station update reply: the ids of stations to remove, the changed stations and an
 * update time. Both list getters return a new empty list when the key was absent, so callers need
 * no null check.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdatedStations {
    @SerializedName("stationNumbersToBeRemoved")
    private List<String> mDeletedStationIds;

    @SerializedName("updatedStations")
    private List<Station> mUpdatedStations;

    /**
     * Stays 0 when the JSON has no "updatedTime" key.
     */
    @SerializedName("updatedTime")
    private long mUpdatedTime;

    public long getUpdatedTime() {
        return mUpdatedTime;
    }

    public List<String> getDeletedStationIds() {
        return mDeletedStationIds == null ? new ArrayList<String>() : mDeletedStationIds;
    }

    public List<Station> getUpdatedStations() {
        return mUpdatedStations == null ? new ArrayList<Station>() : mUpdatedStations;
    }
}
