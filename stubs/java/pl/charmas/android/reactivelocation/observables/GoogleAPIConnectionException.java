// Stand-in for ReactiveLocation's GoogleAPIConnectionException (pl.charmas.android:android-reactive-location is
// served by no registry here, and it needs Google Play services). The error a
// location Observable ends with when GoogleApiClient cannot connect; the stand-in's client always connects.
package pl.charmas.android.reactivelocation.observables;

/**
 * No getConnectionResult, unlike ReactiveLocation.
 */
public class GoogleAPIConnectionException extends RuntimeException {
}
