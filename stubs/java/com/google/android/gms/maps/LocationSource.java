// Stand-in for play-services-maps' LocationSource: the real one only comes with Google Play services, which no
// machine here has. Where a map's my-location layer gets the device's position.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
