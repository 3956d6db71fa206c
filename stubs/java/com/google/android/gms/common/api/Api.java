// Stand-in for play-services-base's Api: the real class names a Google Play services API for GoogleApiClient, and
// Google Play services is on no machine here. Only location exists here.
package com.google.android.gms.common.api;

/**
 * Empty and not generic, unlike the real Api<O>.
 */
public final class Api {
}
