/*
 * Computes the great-circle distance in kilometres from a point to a station's coordinates, using
 * SphericalUtil, which returns metres.
 */
package com.syvilia.mobileappkit.helpers;

import com.syvilia.mobileappkit.Station;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class GeoHelper {
    public static float calculateDistance(LatLng latLng, Station station) {
        double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(station.getLatitude(), station.getLongitude()));

        // Metres divided by 1000; for example, 2500 m gives 2.5.
        return (float) (distance / 1000);
    }
}
