/*
 * Shows the stations of one type on a Google map, with many station markers grouped into clusters.
 * onCreate reads the type and seeds the shared filter. onViewCreated asks for the map, and when it
 * is ready initMap and initClusterer set it up, then initMapData loads stations around the
 * filter's position and radius. The DataManager callbacks fill mMarkers and rerun the camera
 * listener. That listener's background task adds the markers in view to the ClusterManager and
 * removes the rest. Price data adds up to three ranked markers kept outside the clusters. Location
 * fixes move the filter only in follow mode, and touching the map turns follow mode off.
 */
package com.syvilia.mobileappkit.fragments.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.filter.FilterFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.fragments.servicestationlist.ServiceStationListFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.fragments.washstationlist.WashStationListFragment;
import com.syvilia.mobileappkit.helpers.CustomLocationSource;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;
import com.syvilia.mobileappkit.views.TouchDetectionOverlay;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Receives filter changes and follow-mode changes; both listeners are registered in onResume.
 */
public class MapFragment extends BaseFragment implements
        FilterManager.OnFilterChangedListener, StateManager.FollowModeListener {

    public static final String TAG = "MapFragment";
    /**
     * Treated as "no real position yet": onCreate compares the filter's position against it, and
     * centerInLocation falls back to it when no fix is known.
     */
    public static final LatLng DEFAULT_LATLNG = new LatLng(FilterEx.DEFAULT_LAT, FilterEx.DEFAULT_LON);

    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";

    /**
     * The two request codes differ only in what happens afterwards: onRequestPermissionsResult
     * centres the map for this code and does nothing extra for the initial request.
     */
    private static final int REQUEST_PERMISSION_CENTER_CLICKED = 1234;
    private static final int REQUEST_PERMISSION_INITIAL = 2222;

    private StationType mStationType;
    private ProgressBar mProgress;
    private ImageView mButtonTraffic;
    private ImageView mCurrentPositionBtn;
    private TextView mFavoritesName;
    private GoogleMap mGoogleMap;
    private TouchDetectionOverlay mTouchDetector;
    /**
     * Every station loaded for the current filter, as cluster items. The background clustering
     * task iterates it while DataManager callbacks add to it, so access is guarded by synchronized
     * blocks on this object.
     */
    private final Vector<MapMarker> mMarkers = new Vector<>();
    /**
     * Stays false until the first radius result has drawn its circle and camera step; until then
     * the camera listener skips clustering.
     */
    private boolean mReady = false;
    /**
     * Price-ranked markers drawn straight onto the map rather than through the ClusterManager;
     * their stations are kept out of the clusters while they are shown.
     */
    private final ArrayList<TopMarker> mTopMarkers = new ArrayList<>();
    /**
     * Set by the position button so that the no-station dialog still appears while follow mode is
     * on; cleared when the user answers "no".
     */
    private boolean mShowAlertDespiteFollowMode = false;
    /**
     * Click debounce: centerInLocation clears it and a delayed runnable sets it back after 2000
     * ms, so clicks in between are ignored.
     */
    private boolean mFirstPositionClick = true;
    /**
     * Last fix delivered by mLocationListener, and null until the first one arrives;
     * getCurrentUserLocation returns this value.
     */
    private Location mLastLocation = null;

    private ClusterManager<MapMarker> mClusterManager;
    private GoogleMap.OnCameraChangeListener mCameraChangeListener;
    private CustomLocationSource mLocationSource;
    private Circle mCircle;
    /**
     * Both algorithms live for the whole map session, and the cluster manager is switched between
     * them by item count in the camera listener.
     */
    private GridAlgorithm<MapMarker> mGridAlgorithm;
    private TreeAlgorithm<MapMarker> mTreeAlgorithm;

    /**
     * True while mTreeAlgorithm is the cluster manager's algorithm, false while mGridAlgorithm is.
     */
    private boolean mTreeInUse;

    /**
     * One-shot handoff from outside the fragment: onCreate uses it only when the filter is still
     * at the default position, then clears it.
     */
    private static Location sCurrentPosition;
    /**
     * Standalone marker drawn over a clicked cluster item. mClickedId keeps that station out of
     * the clusters, and mClickedInfoWindowsOpened records whether its info window has already been
     * shown once.
     */
    private Marker mClickedMarker;
    private String mClickedId;
    private boolean mClickedInfoWindowsOpened;

    /**
     * The type is stored as its enum name, and onCreate parses it back with valueOf, so the two
     * must match.
     */
    public static MapFragment newInstance(StationType stationType) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_TYPE, stationType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public static void setCurrentPosition(Location currentPos){
        sCurrentPosition = currentPos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so broadcasts can arrive while no
        // view or map exists; onReceive checks getMap() for that reason.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mMessageReceiver, new IntentFilter("data_loading"));

        if (getArguments() != null) {
            // valueOf throws if the stored string is not the name of a StationType constant.
            mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
            StateManager.getInstance().setCurrentStationType(mStationType);
            // On phones the action bar gets a favourite button and a list button. The favourite
            // icon shows the current filter's favourite state, and the list button opens the list
            // fragment for this type.
            if (DeviceHelper.isPhone()) {
                switch (mStationType) {
                    case FUEL_STATION:
                        mActivity.setActionBar(
                                getString(R.string.ab_gas_station),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FilterManager.getInstance().showFavoriteDialog(mActivity, mStationType);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mActivity.addFragmentToContent(new FuelStationListPagerFragment());
                                    }
                                },
                                FilterManager.getInstance().getFilter(mStationType).getIsFavorite()
                                        ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
                                R.drawable.ico_list_inactive);
                        break;

                    case SERVICE_STATION:
                        mActivity.setActionBar(
                                getString(R.string.ab_service_station),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FilterManager.getInstance().showFavoriteDialog(mActivity, mStationType);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mActivity.addFragmentToContent(new ServiceStationListFragment());
                                    }
                                },
                                FilterManager.getInstance().getFilter(mStationType).getIsFavorite()
                                        ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
                                R.drawable.ico_list_inactive);
                        break;

                    case WASH_STATION:
                        mActivity.setActionBar(
                                getString(R.string.menu_wash),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FilterManager.getInstance().showFavoriteDialog(mActivity, mStationType);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mActivity.addFragmentToContent(new WashStationListFragment());
                                    }
                                },
                                FilterManager.getInstance().getFilter(mStationType).getIsFavorite()
                                        ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
                                R.drawable.ico_list_inactive);
                        break;
                }

            }

            // A pending position replaces the filter only when the filter still holds the default
            // position. Follow mode is then turned on, and the static is cleared so that later
            // instances do not reuse it.
            if (sCurrentPosition != null && FilterManager.getInstance().
                    getFilter(mStationType).getLatLng().equals(MapFragment.DEFAULT_LATLNG)) {

                StateManager.getInstance().setFollowMode(true);
                FilterManager.getInstance().getFilter(mStationType).setLatitude(sCurrentPosition.getLatitude());
                FilterManager.getInstance().getFilter(mStationType).setLongitude(sCurrentPosition.getLongitude());
                sCurrentPosition = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.d(TAG, "onResume");
        // Only the filter listener is removed again in onPause.
        FilterManager.getInstance().setListener(this);
        StateManager.getInstance().setFollowModeListener(this);

        // Icons are refreshed because follow mode or the favourite state may have changed while
        // the fragment was paused.
        updateCurrentPositionBtn();
        updateFavoriteButton();
    }

    /**
     * Guarded because onFollowModeChanged can arrive before the view exists or after the fragment
     * is detached.
     */
    private void updateCurrentPositionBtn() {
        if (isAdded() && mCurrentPositionBtn != null) {
            mCurrentPositionBtn.setImageResource(
                    StateManager.getInstance().isFollowMode() ? R.drawable.ico_home_dark : R.drawable.ico_home);
        }
    }

    @Override
    public void onFollowModeChanged(boolean followModeEnabled) {
        updateCurrentPositionBtn();
    }

    @Override
    public void onPause() {
        super.onPause();
        FilterManager.getInstance().setListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The location source is created in initMap, so it is stopped together with the view that
        // owns the map.
        if (mLocationSource != null) {
            mLocationSource.deactivate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In list display mode this pushes the list fragment on top right away; the map is still
        // set up below it.
        showList();

        mFavoritesName = (TextView) view.findViewById(R.id.map_favorite_name_view);
        mTouchDetector = view.findViewById(R.id.map_touch_overlay);
        LogHelper.d(TAG, "onViewCreated");
        // The map arrives asynchronously, and getMap() returns null until onMapReady has run,
        // which is why the traffic button checks it.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mProgress = (ProgressBar) view.findViewById(R.id.map_progress);

        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                initMap();
            }
        });

        view.findViewById(R.id.map_button_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen is not added while mActivity.isBackStacking() reports true.
                if (!mActivity.isBackStacking()) {
                    mActivity.addFragmentToContent(FilterFragment.newInstance(mStationType));
                }
            }
        });

        mButtonTraffic = (ImageView) view.findViewById(R.id.map_button_traffic);
        mButtonTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMap() != null) {
                    // Toggles traffic and saves the choice in SettingsManager; initMap reads it
                    // back to restore the button and map state.
                    boolean trafficOn = !getMap().isTrafficEnabled();
                    getMap().setTrafficEnabled(trafficOn);
                    mButtonTraffic.setImageResource(
                            trafficOn ? R.drawable.ico_traffic_active : R.drawable.ico_traffic);
                    SettingsManager.getInstance().setShowTrafficInfo(trafficOn);
                }
            }
        });

        mCurrentPositionBtn = (ImageView) view.findViewById(R.id.map_button_current_pos);
        mCurrentPositionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission, a request goes out. Its result calls centerInLocation
                // whether or not access was granted, so a refusal still centres on the default
                // position.
                if(hasLocationPermission()) {
                    centerInLocation();
                } else {
                    checkLocationPermission(REQUEST_PERMISSION_CENTER_CLICKED);
                }
            }
        });

    }

    /**
     * First click in a 2000 ms window: forces the no-station alert, then takes the last fix or, if
     * none, DEFAULT_LATLNG. updateLocation writes it into the filter and reloads with a camera
     * move. Follow mode is then turned on and the filter cloned through FilterManager.
     */
    private void centerInLocation() {

        if (mFirstPositionClick) {
            mShowAlertDespiteFollowMode = true;
            mFirstPositionClick = false;

            Location locationUsed = null;
            if (hasLocationPermission()) {
                locationUsed = getCurrentUserLocation(getContext());
            }
            if (locationUsed == null) {
                locationUsed = new Location("default");
                locationUsed.setLatitude(DEFAULT_LATLNG.latitude);
                locationUsed.setLongitude(DEFAULT_LATLNG.longitude);

            }
            updateLocation(locationUsed);

            StateManager.getInstance().setFollowMode(true);
            FilterManager.getInstance().cloneFilter(mActivity, mStationType);

            mCurrentPositionBtn.setImageResource(R.drawable.ico_home_dark);
            updateFavoriteButton();

            // new Handler() binds to the calling thread's Looper; this method runs from click and
            // permission callbacks on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFirstPositionClick = true;
                }
            }, 2000);
        }
    }

    /**
     * Returns the cached fix from mLocationListener rather than querying a provider, so it stays
     * null until a first fix arrives.
     */
    private Location getCurrentUserLocation(Context context) {
        return mLastLocation;
    }

    /**
     * Called from onMapReady. A missing permission triggers a request but setup continues, and the
     * my-location layer is enabled only when access is already granted.
     */
    @SuppressLint("MissingPermission")
    public void initMap() {
        if (! hasLocationPermission()) {
            checkLocationPermission(REQUEST_PERMISSION_INITIAL);
        }
        getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        getMap().setMyLocationEnabled(hasLocationPermission());

        // The custom source feeds fixes both to the map's blue dot and to mLocationListener, which
        // may move the filter.
        mLocationSource = new CustomLocationSource(getContext());
        mLocationSource.activate(mLocationListener);
        getMap().setLocationSource(mLocationSource);

        // Bottom padding of one button height keeps the map controls and camera centre clear of
        // that strip.
        int mapPartytPadding = getResources().getDimensionPixelSize(R.dimen.button_height);
        getMap().setPadding(0, 0, 0, mapPartytPadding);

        // A camera saved for this station type is restored. Without one, a fixed bounding box is
        // fitted to the full display size.
        CameraPosition pos = StateManager.getInstance().getCameraPosition(mStationType);
        if (pos == null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder()
                    .include(new LatLng(47.2701115, 5.8663425))
                    .include(new LatLng(55.058347, 15.0418962));
            LatLngBounds cameraBounds = builder.build();

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The overload that takes width and height works before the map view has been laid
            // out, unlike the padding-only overload.
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(cameraBounds, metrics.widthPixels, metrics.heightPixels,
                    getResources().getDimensionPixelSize(R.dimen.button_height)));
        } else {
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        }

        UiSettings settings = getMap().getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(true);
        settings.setMapToolbarEnabled(false);

        // Restores the saved traffic setting and its button icon.
        if (SettingsManager.getInstance().isShowTrafficInfo()) {
            getMap().setTrafficEnabled(true);
            mButtonTraffic.setImageResource(R.drawable.ico_traffic_active);
        }

        // Runs last because it ends in initMapData, which needs the cluster manager and camera
        // listener in place.
        initClusterer();
    }

    /**
     * Moves the filter when a fix is the first one, or when it lies over 100 m from the filter
     * position and over 1000 ms have passed since the last accepted update. Example: a fix 150 m
     * away and 1500 ms later passes. It calls updateLocation only in follow mode or on the first
     * fix. mLastLocationUpdate advances whenever the condition holds, even with follow mode off.
     */
    private LocationSource.OnLocationChangedListener mLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    boolean initial = mLastLocation == null;
                    mLastLocation = location;
                    long currentTime = Calendar.getInstance().getTime().getTime();
                    Location targetLocation = new Location("");
                    targetLocation.setLatitude(FilterManager.getInstance()
                            .getFilter(mStationType).getLatitude());
                    targetLocation.setLongitude(FilterManager.getInstance()
                            .getFilter(mStationType).getLongitude());

                    if (initial
                            || (location.distanceTo(targetLocation) > 100.0f
                            && (currentTime - mLastLocationUpdate) > 1000)
                    ) {
                        if (StateManager.getInstance().isFollowMode() || initial) {
                            updateLocation(location);
                        }
                        mLastLocationUpdate = currentTime;
                    }
                }
            };
    /**
     * Starts at 0, so the time part of the condition passes at the first distant fix.
     */
    private long mLastLocationUpdate;

    /**
     * Writes into the shared filter for this station type, so lists and later loads see the new
     * centre, then reloads with the camera fitted to the radius.
     */
    private void updateLocation(Location location) {
        FilterManager.getInstance().getFilter(mStationType).setLatitude(location.getLatitude());
        FilterManager.getInstance().getFilter(mStationType).setLongitude(location.getLongitude());
        initMapData(true);
    }

    /**
     * The tree algorithm is the starting one; the camera listener swaps in the grid when item
     * counts grow.
     */
    private void initClusterer() {

        mClusterManager = new ClusterManager<>(getActivity(), getMap());
        mClusterManager.setRenderer(new ClusterRenderer(getActivity(), getMap(), mClusterManager));
        mTreeAlgorithm = new TreeAlgorithm<>();
        mGridAlgorithm = new GridAlgorithm<>();
        mClusterManager.setAlgorithm(mTreeAlgorithm);
        mTreeInUse = true;

        // Runs on real camera moves and is also called directly with null after data arrives,
        // which is safe because the argument is ignored. The finished flag lets only one
        // clustering task run at a time; changes during a run are dropped and the next change or
        // data callback catches up.
        mCameraChangeListener = new GoogleMap.OnCameraChangeListener() {

            boolean finished = true;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // A camera change while the overlay reports a touch means the user moved the map,
                // so following the user's position stops.
                if (mTouchDetector.isMapIsTouched() && StateManager.getInstance().isFollowMode()) {
                    StateManager.getInstance().setFollowMode(false);
                }
                if (this.finished && mReady) {
                    this.finished = false;
                    new AsyncTask<Void, Void, Void>() {

                        public LatLngBounds bounds;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Runs on the UI thread. It drops the clicked marker once its info
                            // window has been shown and then closed, and it reads the visible
                            // bounds here because the projection belongs to the map on the UI
                            // thread.
                            if (mClickedInfoWindowsOpened && !mClickedMarker.isInfoWindowShown()) {
                                mClickedMarker.remove();
                                mClickedMarker = null;
                                mClickedId = "";
                                mClickedInfoWindowsOpened = false;
                            }
                            bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            // mTopMarkers before mMarkers, as in addTopMarkers, or the two threads deadlock
                            synchronized (mTopMarkers) {
                            synchronized (mMarkers) {
                                for (MapMarker item : mMarkers) {
                                    // Only stations inside the visible bounds go into the
                                    // clusters. Those under a top marker or the clicked marker
                                    // stay out. Everything else is removed; removeItem can throw
                                    // UnsupportedOperationException, which is swallowed.
                                    if (bounds.contains(item.getPosition()) && !topMarkerContainsId(item.getStationId()) && !item.getStationId().equals(mClickedId)) {
                                        mClusterManager.addItem(item);
                                    } else {
                                        try {
                                            mClusterManager.removeItem(item);
                                        } catch (UnsupportedOperationException ex) {
                                        }
                                    }
                                }
                            }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Hysteresis: over 8000 items in the tree switches to the grid, and
                            // under 7500 in the grid switches back. The 500-item gap stops
                            // flipping when the count sits near one threshold. The newly set
                            // algorithm is cleared first and refilled by later passes.
                            if (mTreeInUse && mTreeAlgorithm.getCount() > 8000) {
                                mGridAlgorithm.clearItems();
                                mClusterManager.setAlgorithm(mGridAlgorithm);
                                mTreeInUse = false;
                            } else if (!mTreeInUse && (mGridAlgorithm.getCount() < 7500)) {
                                mTreeAlgorithm.clearItems();
                                for (MapMarker item : mGridAlgorithm.getItems()) {
                                    item.setOnMap(false);
                                }
                                mClusterManager.setAlgorithm(mTreeAlgorithm);
                                mTreeInUse = true;
                            }
                            mClusterManager.cluster();

                            // The clicked marker's info window opens only after clustering has
                            // redrawn the map, and only once per click.
                            if (mClickedMarker != null && !mClickedInfoWindowsOpened) {
                                mClickedMarker.showInfoWindow();
                                mClickedInfoWindowsOpened = true;
                            }

                            // Reset only here, after clustering, so the next camera change may
                            // start a new task.
                            finished = true;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };
        getMap().setOnCameraChangeListener(mCameraChangeListener);
        // Marker clicks go through the ClusterManager, which dispatches them to the cluster and
        // item listeners set below.
        getMap().setOnMarkerClickListener(mClusterManager);
        getMap().setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), mStationType));
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapMarker>() {
            @Override
            public boolean onClusterClick(final Cluster<MapMarker> cluster) {

                // Zooms to the next whole level around the cluster over 300 ms. Example: at zoom
                // 11.4, floor(12.4) gives 12. Returning true stops the default click handling.
                getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
                                cluster.getPosition(),
                                (float) Math.floor(getMap().getCameraPosition().zoom + 1)),
                        300,
                        null
                );
                return true;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapMarker>() {
            @Override
            public boolean onClusterItemClick(MapMarker mapMarker) {
                // Replaces any earlier clicked marker with a standalone marker at the same spot,
                // using the station type's icon. The id stored in mClickedId makes the next
                // clustering pass take the item out of the clusters. The title carries the station
                // id for the info-window click. Returning false lets the default handling run.
                removeClickedMarker();

                LogHelper.d(TAG, "click on item");
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(mapMarker.getPosition().latitude, mapMarker.getPosition().longitude));
                switch (mStationType) {
                    case FUEL_STATION:
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_gasstation));
                        break;

                    case SERVICE_STATION:
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_servicestation));
                        break;

                    case WASH_STATION:
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_carwash));
                        break;
                }
                options.anchor(.5f, 1f);
                options.title(mapMarker.getStationId());
                mClickedId = mapMarker.getStationId();
                mClickedMarker = getMap().addMarker(options);
                mClickedInfoWindowsOpened = false;

                return false;
            }
        });

        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MapMarker>() {
            @Override
            public void onClusterItemInfoWindowClick(MapMarker mapMarker) {
                // Phones push the detail screen into the main content, and other devices add it
                // once to the activity's right pane.
                if (DeviceHelper.isPhone()) {
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(
                            mapMarker.getStationId(), mStationType));
                } else {
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(
                            StationDetailFragment.newInstance(mapMarker.getStationId(), mStationType)
                    );
                }
            }
        });

        // Map-level adapter and click listener serve markers added directly to the map, such as
        // the clicked and top markers, whose title holds the station id.
        getMap().setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), mStationType));
        getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (DeviceHelper.isPhone()) {
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(
                            marker.getTitle(), mStationType));
                } else {
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(
                            StationDetailFragment.newInstance(marker.getTitle(), mStationType)
                    );
                }
            }
        });

        // The reload flag is consumed once and forces a camera fit. Otherwise the camera moves
        // only when no camera position is saved for this type.
        if (StateManager.getInstance().isReloadCamera()) {
            StateManager.getInstance().setReloadCamera(false);
            initMapData(true);
        } else {
            initMapData(StateManager.getInstance().getCameraPosition(mStationType) == null);
        }
    }

    /**
     * Clears all three clicked-marker fields together, so the next clustering pass puts that
     * station back into the clusters.
     */
    private void removeClickedMarker() {
        if (mClickedMarker != null) {
            mClickedMarker.remove();
            mClickedMarker = null;
            mClickedId = "";
            mClickedInfoWindowsOpened = false;
        }
    }

    /**
     * Returns early before initClusterer has run. It reads the filter's position and radius,
     * removes the old top markers, and asks DataManager for stations. The callbacks rebuild
     * markers, recluster, draw the circle, optionally fit the camera, hide the progress bar and
     * handle an empty result.
     */
    private void initMapData(final boolean moveCamera) {
        if (mClusterManager == null) {
            // the map is not ready yet: initClusterer loads its data
            return;
        }
        // Hidden again by the radius callback for non-fuel types, and by the price callbacks for
        // fuel stations.
        mProgress.setVisibility(View.VISIBLE);

        Filter filter = FilterManager.getInstance().getFilter(mStationType);

        // When the filter still holds the default position and a fix is known, loading goes
        // through updateLocation instead. That calls back here with the real position, so this
        // call stops to avoid a load around the default.
        if(hasLocationPermission()){
            Location currentUserLocation = getCurrentUserLocation(getContext());
            if (currentUserLocation != null && new LatLng(filter.getLatitude(),  filter.getLongitude()).equals(FilterEx.generateDefaultLatLng())) {
                updateLocation(currentUserLocation);
                return;
            }
        }
        // Captured as finals for the callbacks, so later filter changes do not alter this load's
        // circle or camera bounds.
        final LatLng position = new LatLng(filter.getLatitude(),  filter.getLongitude());
        final int radius = filter.getSearchRadius();

        // entferne alle TopMarker von der Map (sonst sind diese mehrfach auf der Map)
        synchronized (mTopMarkers) {
            for (TopMarker marker : mTopMarkers) {
                marker.getMarker().remove();
            }
            mTopMarkers.clear();
        }

        if (getActivity() != null) {
            // The callbacks post all map and view work through runOnUiThread.
            DataManager.getInstance().getStations(getActivity(), mStationType, position, radius, new DataManager.StationsReadyCallback() {

                @Override
                public void onRadiusStationsReady(List<Station> stations) {
                    // The radius result replaces both the marker list and the cluster items of any
                    // previous load.
                    mMarkers.clear();
                    mClusterManager.clearItems();

                    long time = System.currentTimeMillis();
                    for (Station item : stations) {
                        mMarkers.add(new MapMarker(item.getLatitude(), item.getLongitude(), mStationType, item.getStationId()));
                    }
                    LogHelper.d("DataManager", "convert Time : " + (System.currentTimeMillis() - time));

                    mActivity.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             // Reclusters with the new markers; the listener only acts once mReady
                             // is true and no task is running.
                             mCameraChangeListener.onCameraChange(null);
                         }
                    });

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The camera box is built from four points at radius metres north,
                                // east, south and west of the centre. Example: a radius of 5000
                                // gives a box about 10 km across, fitted with half_default_margin
                                // padding. onFinish saves the resulting camera for this type, and
                                // initMap restores it.
                                addRadiusCircle(position, radius);
                                if (moveCamera) {

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder()
                                            .include(SphericalUtil.computeOffset(position, radius, 0))
                                            .include(SphericalUtil.computeOffset(position, radius, 90))
                                            .include(SphericalUtil.computeOffset(position, radius, 180))
                                            .include(SphericalUtil.computeOffset(position, radius, 270));

                                    LatLngBounds bounds = builder.build();
                                    getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.half_default_margin)), new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            if (mStationType != null && getMap() != null) {
                                                StateManager.getInstance().setCameraPosition(mStationType, getMap().getCameraPosition());
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }
                                // Set after the circle and camera step; from here on, camera
                                // changes trigger clustering.
                                mReady = true;
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    // For fuel stations the progress bar waits for the price callbacks instead.
                    if (mStationType != StationType.FUEL_STATION) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                            }
                        });
                    }

                    // An empty result raises a dialog only when follow mode is off or the alert
                    // was forced, and only while the fragment is added. The current radius is
                    // looked up in R.array.radii, and if it is missing, foundIndex stays 0.
                    // Example: radius equal to radii[1] offers radii[2]; at the last entry only
                    // the "nothing found" message is shown.
                    if (stations.size() == 0 && (! StateManager.getInstance().isFollowMode() || mShowAlertDespiteFollowMode) && isAdded()) {
                        final int[] radii = getResources().getIntArray(R.array.radii);
                        int foundIndex = 0;
                        for (int i = 0; i < radii.length; i++) {
                            if (radii[i] == FilterManager.getInstance().getFilter(mStationType).getSearchRadius()) {
                                foundIndex = i;
                                break;
                            }
                        }

                        if (foundIndex < radii.length -1){
                            final int newIndex = foundIndex + 1;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                                            .setMessage(R.string.map_no_station_radius)
                                            .setNegativeButton(R.string.btn_no,
                                                    new DialogInterface.OnClickListener() {
                                                        // "No" opens the filter screen and stops forcing the
                                                        // alert during follow mode.
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            mActivity.addFragmentToContent(FilterFragment.newInstance(mStationType));
                                                            mShowAlertDespiteFollowMode = false;
                                                            dialog.cancel();
                                                        }
                                                    }
                                            )
                                            .setPositiveButton(R.string.btn_yes,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // "Yes" stores the next larger radius and reloads,
                                                            // fitting the camera to the wider circle.
                                                            FilterManager.getInstance().getFilter(mStationType).setSearchRadius(radii[newIndex]);
                                                            initMapData(true);
                                                            dialog.cancel();
                                                        }
                                                    }
                                            )
                                            .setIcon(android.R.drawable.ic_dialog_info);

                                    builder.show();
                                }
                            });

                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                                            .setMessage(R.string.map_no_station_found)
                                            .setPositiveButton(R.string.btn_cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    }
                                            )
                                            .setIcon(android.R.drawable.ic_dialog_info);

                                    builder.show();
                                }
                            });
                        }
                    }
                }


                @Override
                public void onAllStationsReady(List<Station> stations) {
                    if (stations != null) {
                        for (Station item : stations) {
                            synchronized (mMarkers) {
                                mMarkers.add(new MapMarker(item.getLatitude(), item.getLongitude(),
                                        mStationType, item.getStationId()));
                            }
                        }
                    }
                    LogHelper.d(TAG, "all Stations ready");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCameraChangeListener.onCameraChange(null);
                        }
                    });
                }

                @Override
                public void onPriceDataReady(Vector<StationPrice> priceList) {
                    try {
                        if (priceList != null) {
                            Collections.sort(priceList);
                            addTopMarkers(priceList);
                            LogHelper.d(TAG, "TopMarkers ready");
                        }
                        mProgress.setVisibility(View.GONE);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPriceDataError(RuntimeException e) {
                    mProgress.setVisibility(View.GONE);
                    e.printStackTrace();

                }
            });
        }
    }

    /**
     * Keeps at most one circle by removing the previous one. The radius is in metres, as
     * CircleOptions expects.
     */
    private void addRadiusCircle(LatLng position, int radius) {
        if (mCircle != null) {
            mCircle.remove();
        }
        CircleOptions options = new CircleOptions();
        options.center(position);
        options.strokeColor(getResources().getColor(R.color.dark_blue_transparent));
        options.radius(radius);
        options.strokeWidth(getResources().getDimensionPixelSize(R.dimen.map_circle_stroke));
        mCircle = getMap().addCircle(options);
    }

    /**
     * Walks the sorted list until three usable prices are placed or the list ends. It skips
     * entries with no currency, a zero price or NO_PRICE. Rank n, from 1 to 3, selects the
     * drawable named "ico_postition_" plus n. The marker is anchored at its top centre, unlike the
     * clicked marker's bottom anchor.
     */
    private void addTopMarkers(List<StationPrice> priceList) {
        synchronized (mTopMarkers) {
            int counter = 0;

            int index = 0;
            while (counter < Math.min(priceList.size(), 3) && index < priceList.size()) {
                StationPrice item = priceList.get(index);
                index++;

                if (item.getCurrency() != null && item.getPrice() != 0 && item.getPrice() != StationPrice.NO_PRICE) {

                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(item.getStation().getLatitude(), item.getStation().getLongitude()));
                    options.icon(BitmapDescriptorFactory.fromResource(
                            getResources().getIdentifier("ico_postition_" + (++counter),
                                    "drawable", getActivity().getPackageName())));
                    options.anchor(.5f, 0f);
                    options.title(item.getStationId());
                    // The TopMarker id is the station id, "_" and the type string, and
                    // topMarkerContainsId and the loop below compare MapMarker ids against that
                    // same form.
                    mTopMarkers.add(
                            new TopMarker(getMap().addMarker(options), item.getStationId()
                                    + "_" + mStationType.getStationType()));

                    synchronized (mMarkers) {
                        String id = item.getStationId() + "_" + mStationType.getStationType();
                        for (MapMarker mapMarker : mMarkers) {
                            if (id.equals(mapMarker.getStationId())) {
                                try {
                                    mClusterManager.removeItem(mapMarker);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }
            // Reclusters so that stations now shown as top markers drop out of their clusters.
            mClusterManager.cluster();
        }
    }

    /**
     * Linear scan under the lock. The background task calls this while already holding
     * mTopMarkers, which works because Java monitors are reentrant.
     */
    private boolean topMarkerContainsId(String id) {
        synchronized (mTopMarkers) {
            for (TopMarker marker : mTopMarkers) {
                if (marker.getStationId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null until onMapReady has run.
     */
    public GoogleMap getMap() {
        return mGoogleMap;
    }

    /**
     * Acts only in list display mode. Fuel stations get the price pager when prices are shown, and
     * the plain list otherwise.
     */
    private void showList() {
        if (SettingsManager.getInstance().getDisplayType() == SettingsManager.DisplayType.LIST) {
            switch (mStationType) {
                case FUEL_STATION:
                    if (SettingsManager.getInstance().isShowPrices()){
                        mActivity.addFragmentToContent(new FuelStationListPagerFragment());
                    } else {
                        mActivity.addFragmentToContent(FuelStationListFragment.newInstance(1, false));
                    }
                    break;

                case SERVICE_STATION:
                    mActivity.addFragmentToContent(new ServiceStationListFragment());
                    break;

                case WASH_STATION:
                    mActivity.addFragmentToContent(new WashStationListFragment());
                    break;
            }
        }
    }

    @Override
    public void onFilterChanged() {
        updateFavoriteButton();
        showList();
        removeClickedMarker();
        initMapData(true);
    }

    /**
     * The favourite icon goes on the left action-bar button on phones and the right one otherwise.
     * The favourite's name is shown only while the filter is a favourite.
     */
    public void updateFavoriteButton() {
        FilterEx filter = FilterManager.getInstance().getFilter(mStationType);

        Boolean favorite = filter.getIsFavorite();
        if (DeviceHelper.isPhone()) {
            mActivity.setLeftButtonImageRes(
                    favorite ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        } else {
            mActivity.setRightButtonImageRes(
                    favorite ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        }

        if (favorite) {
            mFavoritesName.setText(filter.getName());
            mFavoritesName.setVisibility(View.VISIBLE);
        } else {
            mFavoritesName.setVisibility(View.GONE);
        }
    }

    /**
     * Both fine and coarse location must be granted, and a detached fragment with no Context
     * counts as not granted.
     */
    private boolean hasLocationPermission() {
        Context context = getContext();
        return context != null
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only ACCESS_FINE_LOCATION is requested; the outcome is read back through
     * hasLocationPermission.
     */
    private void checkLocationPermission(final int requestCode) {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    /**
     * On a grant, turns on the my-location layer and replaces the location source with a fresh one
     * bound to mLocationListener. The position-button request then centres the map whatever the
     * outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasLocationPermission() && getMap() != null) {
            getMap().setMyLocationEnabled(true);
            mLocationSource.deactivate();
            mLocationSource = new CustomLocationSource(getContext());
            mLocationSource.activate(mLocationListener);
            getMap().setLocationSource(mLocationSource);
        }
        if (requestCode == REQUEST_PERMISSION_CENTER_CLICKED) {
            centerInLocation();
        }
    }

    /**
     * Reloads without moving the camera when the "data_loading" broadcast carries finished=true,
     * the map exists and its my-location layer is on.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean dataLoaded = intent.getBooleanExtra("finished", false);
            if (dataLoaded && getMap() != null && getMap().isMyLocationEnabled()) {
                Log.i(TAG, "onReceive: DataLoadFinished BroadCast");
                initMapData(false);
            }
        }
    };
}
