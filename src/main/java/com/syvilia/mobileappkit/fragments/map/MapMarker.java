/*
 * A station marker that serves as its own quad tree item and cluster item: init(this) makes it
 * both the wrapped item and its own one-item cluster. Its position is projected once at
 * construction. The on-map flag starts false and is kept by TreeAlgorithm to skip repeated adds
 * and removals.
 */
package com.syvilia.mobileappkit.fragments.map;

import com.syvilia.mobileappkit.enums.StationType;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapMarker extends TreeAlgorithm.QuadItem implements ClusterItem {

    private StationType mStationType;
    private String mStationId;
    private boolean mOnMap;

    public MapMarker(double lat, double lng, StationType type, String stationId) {
        super(new LatLng(lat, lng));
        init(this);
        mStationType = type;
        mStationId = stationId;
        mOnMap = false;
    }

    @Override
    public LatLng getPosition() {
        return super.getPosition();
    }

    public boolean isOnMap() {
        return mOnMap;
    }

    public void setOnMap(boolean onMap) {
        mOnMap = onMap;
    }

    public StationType getStationType() {
        return mStationType;
    }

    public void setStationType(StationType mStationType) {
        this.mStationType = mStationType;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String mStationId) {
        this.mStationId = mStationId;
    }
}
