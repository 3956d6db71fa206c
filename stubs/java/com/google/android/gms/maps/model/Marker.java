// Stand-in for play-services-maps' Marker: the real class only comes with Google Play services, which no machine
// here has. A marker kept by the GoogleMap stand-in (which draws nothing); its info
// window is the map's (one at a time). equals and hashCode are Object's: each marker is one object.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final String mTitle;
    private LatLng mPosition;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mTitle = options.getTitle();
        mPosition = options.getPosition();
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void remove() {
        if (isInfoWindowShown()) {
            mMap.showInfoWindow(null);
        }
        mMap.getMarkers().remove(this);
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }
}
