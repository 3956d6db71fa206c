// Stand-in for play-services-location's LocationRequest: the real class only comes with Google Play services, which
// no machine here has. What a caller asks of location updates. The stand-in's
// FusedLocationProviderApi passes on every position Android's LocationManager reports, up to getNumUpdates() of them;
// priority and intervals, the fused provider's hints for saving power, are only kept.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority;
    private long mInterval;
    private long mFastestInterval;
    private int mNumUpdates = Integer.MAX_VALUE;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        // Any count is kept here, 0 or less too; the real setNumUpdates throws
        // IllegalArgumentException for those.
        mNumUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return mNumUpdates;
    }
}
