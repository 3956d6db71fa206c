/*
 * Delivers device locations to a LocationReady callback through the reactive location provider,
 * and checks whether GPS is on, warning the user with a dialog when it is not. Continuous updates
 * live in one static subscription that startListeningOnLocationService sets and
 * stopListeningOnLocationService ends, so a stop needs a prior start. Both request paths route
 * errors to IGNORE_ERROR, so on failure the callback simply never runs.
 */
package com.syvilia.mobileappkit.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.syvilia.mobileappkit.R;
import com.google.android.gms.location.LocationRequest;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.charmas.android.reactivelocation.observables.GoogleAPIConnectionException;

import rx.Subscription;
import rx.functions.Action1;

public class LocationHelper {
  /**
   * Only the latest subscription is kept; a second start call replaces it, so a stop then ends
   * just that one.
   */
  private static Subscription sSubscription;

  /** A failed location request leaves the callback uncalled. */
  private static final Action1<Throwable> IGNORE_ERROR = new Action1<Throwable>() {
    @Override
    public void call(Throwable throwable) {
    }
  };

  public interface LocationReady {
    void obtainLocation(Location location);
  }

  /**
   * Requests up to <i>5</i> high accuracy location updates and passes each
   * of them to the callback.
   *
   * @param context
   * @param callback callback triggered on each received location update.
   */
  public static void startListeningOnLocationService(Context context, final LocationReady callback) {
    // The interval is in milliseconds; after the fifth fix the request ends by itself, with or
    // without a stop call.
    LocationRequest locationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setNumUpdates(5)
        .setInterval(100);
    sSubscription = new ReactiveLocationProvider(context).getUpdatedLocation(locationRequest)
        .subscribe(new Action1<Location>() {
          @Override
          public void call(Location location) {
            // A null callback is accepted: updates still arrive and are dropped.
            if (callback != null) {
              callback.obtainLocation(location);
            }
          }
        }, IGNORE_ERROR);
  }

  public static void stopListeningOnLocationService() {
    sSubscription.unsubscribe();
  }

  /**
   * One-time location update method, delivering the last known location.
   *
   * @param context
   */
  public static void getLastKnownLocationAsync(Context context, final LocationReady callback) {
    // A connection failure thrown while subscribing is swallowed too, leaving the callback
    // uncalled.
    try {
      new ReactiveLocationProvider(context).getLastKnownLocation()
          .subscribe(new Action1<Location>() {
            @Override
            public void call(Location location) {
              if (callback != null) {
                callback.obtainLocation(location);
              }
            }
          }, IGNORE_ERROR);
    } catch (GoogleAPIConnectionException e) {
    }
  }

  /**
   * Checks only the GPS provider; when it is off, the dialog is shown and false is returned at
   * once, without waiting for the user.
   */
  public static boolean isGPSActive(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (!enabled) {
      new AlertDialog.Builder(context)
          .setMessage(R.string.no_gps_message)
          .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          })
          .setIcon(android.R.drawable.ic_dialog_alert)
          .show();
    }
    return enabled;
  }
}
