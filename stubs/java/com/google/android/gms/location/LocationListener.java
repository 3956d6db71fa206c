// Stand-in for play-services-location's LocationListener: the real one only comes with Google Play services, which no
// machine here has.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
