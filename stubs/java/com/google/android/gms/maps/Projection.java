// Stand-in for play-services-maps' Projection: the real class only comes with Google Play services, which no machine
// here has. Computes what the map view shows from the camera and the view's size,
// in Web Mercator: the world is a square 256 dp wide at zoom 0 and twice as wide at each zoom level more. The helpers
// turn longitude and latitude into x and y on that square (0..1, y growing southwards) and back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    final CameraPosition mCamera;
    final int mWidth;
    final int mHeight;
    final float mDensity;

    /** width and height: the map view's size less its padding, in pixels. */
    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    public VisibleRegion getVisibleRegion() {
        double worldSize = worldSize(mCamera.zoom, mDensity);
        double x = x(mCamera.target.longitude);
        double y = y(mCamera.target.latitude);
        double halfWidth = mWidth / 2.0 / worldSize;
        double halfHeight = mHeight / 2.0 / worldSize;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + halfHeight), longitude(x - halfWidth)),
                new LatLng(latitude(y - halfHeight), longitude(x + halfWidth))));
    }

    static double worldSize(double zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
