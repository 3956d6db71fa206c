// Stand-in for ReactiveLocation's ReactiveLocationProvider (pl.charmas.android:android-reactive-location is served by
// no registry here, and it needs Google Play services). The device's location as
// RxJava 1 Observables over the GoogleApiClient and FusedLocationApi stand-ins: each subscription connects its own
// client; unsubscribing stops its updates and disconnects.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Each subscription builds and connects its own client. Unlike the library, it registers no
 * connection-failed callback, so a failed connect ends in neither an error nor completion.
 */
public class ReactiveLocationProvider {

    private final Context mContext;

    public ReactiveLocationProvider(Context context) {
        mContext = context;
    }

    /** Emits the last known location, if there is one, and completes. */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                new Connection(subscriber, null);
            }
        });
    }

    /** Emits the location updates asked for by the request. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                new Connection(subscriber, request);
            }
        });
    }

    private class Connection implements GoogleApiClient.ConnectionCallbacks, LocationListener {

        private final Subscriber<? super Location> mSubscriber;
        private final LocationRequest mRequest;
        private final GoogleApiClient mClient;

        Connection(Subscriber<? super Location> subscriber, LocationRequest request) {
            mSubscriber = subscriber;
            mRequest = request;
            mClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    if (mClient.isConnected() && mRequest != null) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(mClient, Connection.this);
                    }
                    mClient.disconnect();
                }
            }));
            mClient.connect();
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            if (mRequest != null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mClient, mRequest, this);
                return;
            }
            Location location = LocationServices.FusedLocationApi.getLastLocation(mClient);
            if (location != null) {
                mSubscriber.onNext(location);
            }
            mSubscriber.onCompleted();
        }

        /**
         * Ignored here: a suspended connection leaves the subscriber waiting, where the library
         * reports it as an error.
         */
        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onLocationChanged(Location location) {
            mSubscriber.onNext(location);
        }
    }
}
