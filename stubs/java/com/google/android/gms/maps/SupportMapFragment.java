// Stand-in for play-services-maps' SupportMapFragment: the real one hands the map over to Google Play services, which
// no machine here has, so its map would never be ready. This one's view is an empty
// FrameLayout filling its place; its GoogleMap computes from that view's size. getMapAsync's callbacks are called on
// the main thread once the view exists and has been laid out (posted to the view).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    private final Runnable mCallCallbacks = new Runnable() {
        @Override
        public void run() {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(mCallbacks);
            mCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(mMap);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(mCallCallbacks);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // There is no main-thread check here; the real getMapAsync throws IllegalStateException
        // off the main thread.
        mCallbacks.add(callback);
        if (getView() != null) {
            getView().post(mCallCallbacks);
        }
    }
}
