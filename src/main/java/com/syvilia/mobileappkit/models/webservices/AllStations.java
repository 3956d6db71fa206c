/*
 * Gson target for a stations response, holding a list of Station objects and a time value.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllStations {
    @SerializedName("stations")
    private List<Station> mStations;

    @SerializedName("time")
    private long mTime;

    public long getTime() {
        return mTime;
    }

    public List<Station> getStations() {
        // When the JSON has no "stations" key, a new empty list is returned, so callers need no
        // null check, but additions to it are not kept.
        return mStations == null ? new ArrayList<Station>() : mStations;
    }
}
