/*
 * Supplies device locations to a map's location layer through the Google Play services fused
 * location API. activate adds a listener, connects the client if needed and replays the last known
 * fix. onConnected, if fine-location permission is granted, pushes the fused provider's last
 * location and starts periodic updates. Every fix, whichever path it comes from, passes through
 * one internal listener that stores it and forwards it to all registered listeners. deactivate
 * stops updates, disconnects and drops every listener at once.
 */
package com.syvilia.mobileappkit.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class CustomLocationSource implements LocationSource, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Map listeners to notify; being a set, adding the same listener twice still yields one call
     * per fix.
     */
    private Set<OnLocationChangedListener> mListeners;
    /**
     * Latest fix, replayed to listeners that activate later.
     */
    private Location mLastLocation;
    private GoogleApiClient mApiClient;
    /**
     * Central handler used by both onConnected and onLocationChanged: it records the fix, then
     * fans it out to mListeners.
     */
    private android.location.LocationListener mLocationListener;
    private boolean mRequestingLocationUpdates;
    /**
     * Held weakly so this object does not keep the context alive; onConnected does nothing once
     * the context has been collected.
     */
    private WeakReference<Context> mContext;


    public CustomLocationSource(Context context) {
        mListeners = new HashSet<>();
        mLocationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mLastLocation = location;
                for (OnLocationChangedListener listener : mListeners) {
                    listener.onLocationChanged(location);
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

        mContext = new WeakReference<>(context);
        mApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListeners.add(onLocationChangedListener);
        // Connects only when the client is neither connected nor connecting, so repeated
        // activations do not start a second connection.
        if (!mApiClient.isConnected() && !mApiClient.isConnecting()) {
            mApiClient.connect();
        }
        if (mLastLocation != null) {
            onLocationChangedListener.onLocationChanged(mLastLocation);
        }
    }

    @Override
    public void deactivate() {
        // deactivate takes no listener, so all listeners are cleared together even if several were
        // added.
        if (mApiClient.isConnected() || mApiClient.isConnecting()) {
            stopLocationUpdates();
            mApiClient.disconnect();
        }
        mListeners.clear();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Context context = mContext.get();
        if (context != null) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            // Without fine-location permission, neither the last location nor updates are
            // requested, and listeners receive nothing from this connection.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Location location = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
                if (location != null) {
                    mLocationListener.onLocationChanged(location);
                }
                // startLocationUpdates checks its flag, so a repeated onConnected does not
                // register twice.
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mLocationListener.onLocationChanged(location);
    }

    private void startLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            // Requests high-accuracy fixes about every 20 s (20 * 1000 ms) and accepts them as
            // often as every 10 s.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(20 * 1000);
            locationRequest.setFastestInterval(10 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, locationRequest, this);
            mRequestingLocationUpdates = true;
        }
    }

    private void stopLocationUpdates() {
        if (mRequestingLocationUpdates) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, this);
            mRequestingLocationUpdates = false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        try {
            // Any location mode other than off counts as enabled; a missing setting counts as
            // disabled.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
