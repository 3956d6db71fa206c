// Stand-in for play-services-location's LocationServices: the real fused location provider lives in Google Play
// services, which no machine here has. Here it is FusedLocationProviderApi, over
// Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
