// Stand-in for play-services-maps' MapsInitializer: the real class loads the map code from Google Play services,
// which no machine here has. The stand-in has nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
