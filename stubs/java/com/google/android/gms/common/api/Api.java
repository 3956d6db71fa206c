// Stand-in for play-services-base's Api: the real class names a Google Play services API for GoogleApiClient, and
// Google Play services is on no machine here (see shared/DESIGN.md, Libraries). Only location exists here.
package com.google.android.gms.common.api;

public final class Api {
}
