package com.syvilia.mobileappkit.fragments.map;

import com.google.android.gms.maps.model.Marker;

/**
 * Holds a map marker together with its station id
 */
public class TopMarker {
    /**
     * Package-private fields, set only in the constructor.
     */
    Marker mMarker;
    String mStationId;

    public TopMarker(Marker marker, String stationId) {
        mMarker = marker;
        mStationId = stationId;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public String getStationId() {
        return mStationId;
    }
}
