// Stand-in for play-services-maps' Circle: the real class only comes with Google Play services, which no machine
// here has. A circle (centre, radius in metres) kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap mMap;
    private final LatLng mCenter;
    private final double mRadius;

    public Circle(GoogleMap map, CircleOptions options) {
        mMap = map;
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public void remove() {
        mMap.getCircles().remove(this);
    }
}
