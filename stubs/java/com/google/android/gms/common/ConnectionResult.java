// Stand-in for play-services-base's ConnectionResult: the real class only comes with Google Play services, which no
// machine here has. The outcome of connecting to a service; the stand-in's
// connections always succeed.
package com.google.android.gms.common;

/**
 * Holds only SUCCESS, unlike the real class, which has error codes too.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
