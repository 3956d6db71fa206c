// Stand-in for play-services-maps' VisibleRegion: the real class only comes with Google Play services, which no
// machine here has. The part of the world the map view shows, as bounds
// (computed by Projection).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
