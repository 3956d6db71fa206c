/*
 * Shows the details of one station, looked up by id and type in DataManager, and wires two
 * action-bar buttons: one toggles the favorite state and one toggles an inline map. newInstance
 * packs the id and type into the arguments, and onCreate unpacks them. onCreateView then resolves
 * the station and builds the header, distance, brand and service rows. For fuel stations with
 * prices enabled, onViewCreated requests prices and swaps the pager's empty adapter for a filtered
 * list once they arrive. Any listener given to setFavoriteListener is told when the favorite state
 * changes.
 */
package com.syvilia.mobileappkit.fragments.stationdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.fragments.favorites.IFavoriteChanged;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.webservices.StationsWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StationDetailFragment extends BaseFragment {

    /**
     * Resolved in onCreateView and then read by every click handler and the map callback, so it
     * must be set before any of them run.
     */
    private Station mStation;
    /**
     * Holds the id without its "_<digit>" type suffix. The suffix is rebuilt as id + "_" + type
     * code when a favorite is deleted, and the bare id is wrapped in commas for the price request.
     */
    private String mStationId;
    private ProgressBar mProgressBar;
    private ViewPager mViewPager;
    private static final String ARG_STATION_ID = "stationid";
    private static final String ARG_STATION_TYPE = "stationtype";
    private StationType mStationType;

    private static final String MAP_FRAGMENT = "map";

    private IFavoriteChanged mFavoriteListener;

    /**
     * The type is stored as its int code because a Bundle cannot hold the enum. onCreate turns the
     * code back into a StationType with getTypeById.
     */
    public static StationDetailFragment newInstance(String stationId, StationType stationType) {
        StationDetailFragment fragment = new StationDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationId);
        args.putInt(ARG_STATION_TYPE, stationType.getStationType());
        fragment.setArguments(args);
        return fragment;
    }

    public StationDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance. Without them, mStationId and
        // mStationType stay null, and the switch on mStationType in onCreateView would throw.
        if (getArguments() != null) {
            // The regex has to match the whole id, so only an id ending in an underscore and one
            // digit is changed: "1234_1" becomes "1234", while "1234_12" is left as is.
            mStationId = getArguments().getString(ARG_STATION_ID);
            // Remove the station type suffix ("_<digit>") if present
            mStationId = mStationId.matches(".*?_\\d") ? mStationId.replaceFirst("_\\d", "") : mStationId;
            mStationType = StationType.getTypeById(getArguments().getInt(ARG_STATION_TYPE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_station_detail, container, false);

        // Everything below dereferences the result, so the id and type must name a station that
        // DataManager knows.
        mStation = DataManager.getInstance().getStationById(mActivity, mStationId, mStationType);

        // On devices that DeviceHelper does not report as phones, the close button is made visible
        // and behaves like the back key.
        if (!DeviceHelper.isPhone()) {
            View closeButton = view.findViewById(R.id.station_detail_close_button);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }

        final FrameLayout mapContainer = (FrameLayout) view.findViewById(R.id.station_detail_map_layout);
        // Any station type not listed falls back to the single fuel station title.
        int title;
        switch (mStationType) {
            case FUEL_STATION:
                title = R.string.ab_gas_station_single;
                break;
            case WASH_STATION:
                title = R.string.menu_wash;
                break;
            case SERVICE_STATION:
                title = R.string.ab_service_station;
                break;
            default:
                title = R.string.ab_gas_station_single;
        }
        // The first listener drives the left (favorite) button and the second drives the right
        // (map) button; each updates its own button's image. The last two arguments are the
        // starting icons, and the favorite icon reflects the current stored state.
        mActivity.setActionBar(getString(title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite state is re-read on every tap rather than cached. Removing a
                // favorite asks for confirmation, while adding one takes effect immediately.
                if (DataManager.getInstance().isStationFavored(mActivity, mStation)) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage(R.string.dialog_remove_station)
                                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The favorite key puts back the suffix that onCreate
                                            // stripped, e.g. id "1234" with type code 1 gives
                                            // "1234_1".
                                            DataManager.getInstance().deleteFavoriteStation(mActivity, mStationId + "_" + mStationType.getStationType(), FavoriteType.stationTypeToFavoriteType(mStationType));
                                            mActivity.setLeftButtonImageRes(R.drawable.ico_fav_inactive);
                                            if (mFavoriteListener != null) {
                                                mFavoriteListener.favoriteChanged(FavoriteType.stationTypeToFavoriteType(mStationType));
                                            }
                                            dialog.cancel();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                } else {
                    // Adding a favorite notifies the listener with null, whereas removing one
                    // passes this station's favorite type.
                    DataManager.getInstance().markStationAsFavorite(mActivity, mStation);
                    mActivity.setLeftButtonImageRes(R.drawable.ico_fav_active);
                    if (mFavoriteListener != null) {
                        mFavoriteListener.favoriteChanged(null);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container's visibility is the toggle state: GONE means the map is about to
                // be shown, and anything else means it is hidden.
                if (mapContainer.getVisibility() == View.GONE) {
                    // The child fragment is found by tag first, so toggling repeatedly reuses one
                    // map fragment instead of stacking new ones.
                    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT);
                    if (mapFragment == null) {
                        mapFragment = new SupportMapFragment();
                        getChildFragmentManager()
                                .beginTransaction()
                                .add(R.id.station_detail_map_layout, mapFragment, MAP_FRAGMENT)
                                .commit();
                    }

                    // The camera and marker are set up in the ready callback, which runs again
                    // each time the map is shown.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            UiSettings settings = googleMap.getUiSettings();
                            settings.setZoomControlsEnabled(true);
                            settings.setMapToolbarEnabled(false);
                            LatLng stationLatLng = new LatLng(mStation.getLatitude(), mStation.getLongitude());

                            // Four points 500 m from the station at headings 0, 90, 180 and 270
                            // degrees make a box about 1 km across, centred on the station.
                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(SphericalUtil.computeOffset(stationLatLng, 500d, 0d))
                                    .include(SphericalUtil.computeOffset(stationLatLng, 500d, 90d))
                                    .include(SphericalUtil.computeOffset(stationLatLng, 500d, 180d))
                                    .include(SphericalUtil.computeOffset(stationLatLng, 500d, 270d))
                                    .build();

                            // The bounds are fitted to the container's current pixel size with
                            // zero padding.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapContainer.getWidth(), mapContainer.getHeight(), 0));

                            MarkerOptions options = new MarkerOptions();
                            options.position(stationLatLng);
                            int res;

                            // Fuel stations, and any type not listed, use the gas station marker.
                            switch (mStationType) {
                                case WASH_STATION:
                                    res = R.drawable.marker_carwash;
                                    break;
                                case SERVICE_STATION:
                                    res = R.drawable.marker_servicestation;
                                    break;
                                default:
                                    res = R.drawable.marker_gasstation;
                            }

                            options.icon(BitmapDescriptorFactory.fromResource(res));
                            // Anchoring at bottom-centre puts the tip of the pin on the station's
                            // coordinate.
                            options.anchor(0.5f, 1f);
                            googleMap.addMarker(options);
                        }
                    });
                    // The container is shown right away, before the map reports ready, and the
                    // right button switches to its active icon.
                    mapContainer.setVisibility(View.VISIBLE);
                    mActivity.setRightButtonImageRes(R.drawable.ico_map_active);
                } else {
                    mapContainer.setVisibility(View.GONE);
                    mActivity.setRightButtonImageRes(R.drawable.ico_map_white);
                }
            }
        }, DataManager.getInstance().isStationFavored(mActivity, mStation) ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive, R.drawable.ico_map_white);

        ((TextView) view.findViewById(R.id.station_detail_title)).setText(mStation.getName()+ ", "+mStation.getStreet()+", "+mStation.getZipCode()+" "+mStation.getCity());

        // Distance is measured from the location saved in the filter for this station type.
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(mStationType).getLatLng(), mStation);

        // When the distance is zero or less, "--" is shown with the unit instead of a number.
        if (distance > 0) {
            ((TextView) view.findViewById(R.id.station_detail_distance)).setText(FormatHelper.formatDistance(distance)+" "+getString(R.string.radius_unit));
        } else {
            ((TextView) view.findViewById(R.id.station_detail_distance)).setText("-- "+getString(R.string.radius_unit));
        }

        // Tapping the distance row opens a maps URL whose daddr is "lat,lng". ACTION_VIEW lets the
        // system pick which app handles it.
        view.findViewById(R.id.station_detail_distance_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String daddr = mStation.getLatitude()+","+mStation.getLongitude();

                Intent intent =
                        new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="
                                        + daddr));
                startActivity(intent);
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.station_detail_prices_pager);
        // The pager starts with an empty list so the indicator and transformer can be attached
        // now; onViewCreated later replaces this adapter with the fetched prices.
        mViewPager.setAdapter(new StationDetailPricesAdapter(mActivity, new ArrayList<FuelStationPrice>()));

        CirclePageIndicator indicator = (CirclePageIndicator)
                view.findViewById(R.id.station_detail_prices_indicator);
        indicator.setViewPager(mViewPager);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mProgressBar = (ProgressBar) view.findViewById(R.id.station_detail_prices_progress);

        // Only service stations show brands. The "/"-separated list is laid out two per row, with
        // a divider between rows but none after the last; e.g. "A/B/C" gives rows [A, B] and [C]
        // with one divider.
        if (mStationType == StationType.SERVICE_STATION) {
            LinearLayout serviceStationBrandsLayout = (LinearLayout) view.findViewById(R.id.station_detail_brands);
            String[] items = mStation.getBrands().split("/");
            for (int i = 0; i < items.length; i += 2) {
                View serviceStationLayout = inflater.inflate(R.layout.item_station_detail_brand, null);
                // Slot j's label is found by resource name (item_station_detail_brand_label0 or
                // 1). On an odd count, the last row's second slot is left untouched.
                for (int j = 0; j < 2; j++) {
                    if (i + j < items.length) {
                        ((TextView) serviceStationLayout.findViewById(getResources().getIdentifier("item_station_detail_brand_label" + j, "id", mActivity.getPackageName()))).setText(items[i + j].trim());
                    }
                }
                serviceStationBrandsLayout.addView(serviceStationLayout);
                if (i + 2 < items.length) {
                    serviceStationBrandsLayout.addView(inflater.inflate(R.layout.view_divider, null));
                }
            }
            view.findViewById(R.id.station_detail_brands_layout).setVisibility(View.VISIBLE);
        }

        LinearLayout serviceStationFeaturesLayout = (LinearLayout) view.findViewById(R.id.station_detail_services);
        // The ","-separated service codes are laid out two per row, in the same way as the brands.
        String[] items = mStation.getServices().split(",");
        for (int i = 0; i < items.length; i += 2) {
            View serviceStationLayout = inflater.inflate(R.layout.item_station_detail_service, null);
            for (int j = 0; j < 2; j++) {
                if (i + j < items.length) {
                    ResourceHelper.Resources r;
                    if (mStationType == StationType.SERVICE_STATION) {
                        // Service stations map codes through serviceStationFeatures, and every
                        // other type through fuelStationFeatures.
                        r = ResourceHelper.serviceStationFeatures.get(items[i + j]);
                    } else {
                        r = ResourceHelper.fuelStationFeatures.get(items[i + j]);
                    }
                    // An unknown code skips only its own slot, leaving that slot as inflated; the
                    // row and its divider are still added.
                    if (r == null) {
                        continue;
                    }
                    ((ImageView) serviceStationLayout.findViewById(getResources().getIdentifier("item_station_detail_service_icon" + j, "id", mActivity.getPackageName()))).setImageResource(r.getDrawableResource());
                    ((TextView) serviceStationLayout.findViewById(getResources().getIdentifier("item_station_detail_service_label" + j, "id", mActivity.getPackageName()))).setText(r.getStringResource());
                }
            }
            serviceStationFeaturesLayout.addView(serviceStationLayout);
            if (i + 2 < items.length) {
                serviceStationFeaturesLayout.addView(inflater.inflate(R.layout.view_divider, null));
            }
        }

        // The edit button is always hidden in this screen.
        view.findViewById(R.id.station_edit_btn).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prices are fetched only when the price setting is on and the station is a fuel station;
        // otherwise the whole price block is hidden.
        final View priceLayout = view.findViewById(R.id.station_detail_prices_layout);
        if (SettingsManager.getInstance().isShowPrices() && mStationType == StationType.FUEL_STATION) {
            // The id is sent wrapped in commas, e.g. ",1234,", together with the configured price
            // age and currency.
            WebserviceFactory.createService(StationsWebservice.class).getPrices(
                    ","+mStationId+",",
                    SettingsManager.getInstance().getPriceAge(),
                    SettingsManager.getInstance().getCurrency(),
                    true, "YOUR_API_USER",
                    "YOUR_API_PASSWORD",
                    new Callback<ArrayList<FuelStationPrice>>() {
                @Override
                public void success(ArrayList<FuelStationPrice> prices, Response response) {
                    // One pass drops any price whose selected gross or net value is 0. It also
                    // drops prices older than the price age in days (only when that age is above
                    // 0), and any whose category is unknown or whose station is not found locally.
                    // page counts the kept entries; selectedPage records the index of a kept entry
                    // matching the user's fuel type. Example with gross display and fuel type
                    // "diesel": [Super 1.5, Diesel 1.4] keeps both, and Diesel gets selectedPage
                    // 1.
                    if (prices.size() > 0) {

                        Date today = new Date();
                        int selectedPage = 0;
                        int page = 0;
                        Iterator<FuelStationPrice> iter = prices.iterator();
                        while (iter.hasNext()) {
                            FuelStationPrice price = iter.next();
                            boolean remove = false;

                            if (SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.GROSS && price.getPriceGross() == 0
                                    || SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.NET && price.getPriceNet() == 0) {
                                iter.remove();
                                remove = true;
                            } else if (price.getTimeStamp() != null && SettingsManager.getInstance().getPriceAge() > 0 && DateHelper.getDifferenceInDays(DateHelper.formatApiStringToDate(price.getTimeStamp()), today) > SettingsManager.getInstance().getPriceAge()){
                                iter.remove();
                                remove = true;
                            }

                            // The station lookup runs even for entries already removed; its result
                            // only affects entries still kept.
                            Station s = DataManager.getInstance().getStationById(mActivity, price.getStationId().trim(), StationType.FUEL_STATION);

                            String type = price.getCategory();
                            if (ResourceHelper.fuelTypes.get(type) != null && s != null) {
                                if (!remove && type.toLowerCase().equals(SettingsManager.getInstance().getFuelType())) {
                                    selectedPage = page;
                                }
                            } else if(!remove){
                                iter.remove();
                                remove = true;
                            }
                            if (!remove) {
                                page++;
                            }
                        }
                        // The filtered list goes into a new adapter, and the pager opens on the
                        // user's fuel type, or on page 0 if none matched.
                        mViewPager.setAdapter(new StationDetailPricesAdapter(mActivity, prices));
                        mViewPager.setCurrentItem(selectedPage);
                    } else {
                        priceLayout.setVisibility(View.GONE);
                    }
                    // Filtering can empty a list that was non-empty on arrival, so the size is
                    // checked again after the pass.
                    if (prices.size() == 0) {
                        priceLayout.setVisibility(View.GONE);
                    }
                    // The progress bar is hidden here, on the success path.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {

                    // The callback can arrive after the fragment is detached, so the view is only
                    // touched while the fragment is still added.
                    if (isAdded()) {
                        priceLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Optional; every notification checks it for null first.
     */
    public void setFavoriteListener(IFavoriteChanged listener) {
        mFavoriteListener = listener;
    }
}
