// Stand-in for play-services-location's FusedLocationProviderApi: the real fused location provider lives in Google
// Play services, which no machine here has. This one asks Android's LocationManager
// (of the client's context) for the GPS and network providers' positions, so a test or Robolectric's
// ShadowLocationManager can place and move the device. Updates come on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newer of the GPS and network providers' last known positions, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getLocationManager(client);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null || (network != null && network.getTime() > gps.getTime())) {
            return network;
        }
        return gps;
    }

    /**
     * Returns nothing, unlike the real method, which returns a PendingResult<Status>.
     */
    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {

            private int mCount;

            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
                if (++mCount == request.getNumUpdates()) {
                    removeLocationUpdates(client, listener);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forwarder);
        LocationManager manager = getLocationManager(client);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, forwarder, Looper.getMainLooper());
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = mListeners.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
