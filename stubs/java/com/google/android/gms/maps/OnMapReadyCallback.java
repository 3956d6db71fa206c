// Stand-in for play-services-maps' OnMapReadyCallback: the real one only comes with Google Play services, which no
// machine here has.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
