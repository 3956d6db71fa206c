// Stand-in for play-services-maps' CameraUpdate: the real class only comes with Google Play services, which no
// machine here has. A camera move: to a given position, or to the position that
// fits bounds into a size (the map view's, less its padding, or a given one) less a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    CameraUpdate(CameraPosition position) {
        this(position, null, 0, 0, 0);
    }

    /** width and height below 0: the map view's size less its padding. */
    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this(null, bounds, width, height, padding);
    }

    private CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        mPosition = position;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    CameraPosition apply(Projection current) {
        if (mBounds == null) {
            return mPosition;
        }
        int width = (mWidth < 0 ? current.mWidth : mWidth) - 2 * mPadding;
        int height = (mHeight < 0 ? current.mHeight : mHeight) - 2 * mPadding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double west = Projection.x(mBounds.southwest.longitude);
        double east = Projection.x(mBounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.y(mBounds.northeast.latitude);
        double south = Projection.y(mBounds.southwest.latitude);
        double worldSize = Math.min(width / (east - west), height / (south - north));
        float zoom = (float) (Math.log(worldSize / Projection.worldSize(0, current.mDensity)) / Math.log(2));
        return CameraPosition.fromLatLngZoom(
                new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2)), zoom);
    }
}
