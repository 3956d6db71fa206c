// Stand-in for play-services-maps' CameraPosition: the real class only comes with Google Play services, which no
// machine here has. Where the camera looks (the centre of the map view less its
// padding) and its zoom level (the world is 256 dp wide at zoom 0, twice as wide at each level more).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
