/*
 * Lets the user propose corrections to a fuel, service or wash station and sends them as feedback
 * through a share chooser. The station is loaded by id and type from DataManager, and its current
 * values become hints in the form. The text fields, a draggable map, a services dialog and a photo
 * picker each set their own "edited" flag. checkSendButton ORs these flags to enable sending.
 * sendFeedback then builds a new Station from the form and attaches it, the original station and
 * an optional photo to a send intent. Once sending has started, the next onStop/onResume pair
 * removes the fragment and goes back.
 */
package com.syvilia.mobileappkit.fragments.stationedit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.fragments.filter.FilterDialogServicesFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FeedbackHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StationEditFragment extends BaseFragment {

    /**
     * Stored as the new station's latitude when the map was never moved far enough; 200 lies
     * outside the valid latitude range of -90 to 90, so it cannot be confused with a real
     * position.
     */
    public static final double POSITION_UNCHANGED = 200.0;
    /**
     * Keys for the last edited station id and type in the app's private SharedPreferences, written
     * in onCreate and read back in onResume.
     */
    private final String PREF_LAST_EDITED_ID = "last_edited_id";
    private final String PREF_LAST_EDITED_TYPE = "last_edited_type";
    Handler mClickedHandler;
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            clicked = false;
        }
    };
    /**
     * clicked becomes true once the send chooser is launched; onStop copies it into paused, and
     * onResume then closes this fragment.
     */
    boolean clicked;
    boolean paused;
    private String mStringAllChosen;
    private String mStationId;
    private StationType mStationType;
    private TextView mCancelBtn;
    private TextView mSendBtn;
    private ImageView mStationIv;
    private ImageView mStationIvCam;
    /**
     * Lower-cased service keys currently selected, as keys of mFeatures; an empty array means
     * every service is selected (see setChosen).
     */
    private String[] mServices;
    private View mServicesView;
    private TextView mChosenServicesView;
    private String mStringChosen;
    private EditText mEditBrand;
    private EditText mEditStreet;
    private EditText mEditZipCode;
    private EditText mEditCity;
    private EditText mEditComment;
    private Station mStation;
    /**
     * mPositionChanged stays true once the map has been moved far enough, while mPositionEdited
     * follows the latest camera position and can drop back to false.
     */
    private boolean mPositionChanged = false;
    private boolean mPositionEdited;
    /**
     * Latest map centre; it starts as the station's own coordinates, so an untouched map sends the
     * original position.
     */
    private LatLng newPosition;
    /**
     * Only colours the send button; the click handler checks this flag before calling
     * sendFeedback.
     */
    private boolean mSendActive = false;
    private boolean mBrandEdited;
    private boolean mStreetEdited;
    private boolean mZipEdited;
    private boolean mCityEdited;
    private boolean mCommentEdited;
    private boolean mPhotoEdited;
    private boolean mServicesEdited;
    /**
     * Maps lower-case service keys to HTML display strings for the current station type; filled by
     * initFeatures in onCreate.
     */
    private HashMap<String, String> mFeatures;
    /**
     * mOutputFileUri is where a camera app is asked to write its photo; mSelectedImageUri is the
     * image actually chosen, from the camera or from the gallery.
     */
    private Uri mOutputFileUri;
    private Uri mSelectedImageUri;
    private CustomTextWatcher mWatcher;

    private static final String ARG_STATION_ID = "stationid";
    private static final String ARG_STATION_TYPE = "stationtype";

    /**
     * Request code that links startActivityForResult in openImageIntent to the check in
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1337;

    private static final String MAP_FRAGMENT = "map";

    private static final String FUEL_ADDRESS = "fuel-team@mobility.example";
    private static final String SERVICE_ADDRESS = "vehicle-team@mobility.example";

    /**
     * new factory method for creating instances of {@link StationEditFragment}
     *
     * @param stationID Station ID
     * @param type      Station type
     * @return a fragment
     */

    public static Fragment newInstance(final String stationID, final StationType type) {
        final StationEditFragment fragment = new StationEditFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationID);
        // The type travels as its int id and is turned back into a StationType with getTypeById in
        // onCreate.
        args.putInt(ARG_STATION_TYPE, type.getStationType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mStationId = getArguments().getString(ARG_STATION_ID);
            // Removes an underscore followed by one digit when the id ends with such a pair, e.g.
            // "4711_3" becomes "4711"; ids without that ending are left as they are.
            mStationId = mStationId.matches(".*?_\\d") ? mStationId.replaceFirst("_\\d", "") : mStationId;
            mStationType = StationType.getTypeById(getArguments().getInt(ARG_STATION_TYPE));
            // The id and type are saved so onResume can reload the station by them if mStation is
            // missing or has no services.
            SharedPreferences pref = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(PREF_LAST_EDITED_ID, mStationId);
            edit.putInt(PREF_LAST_EDITED_TYPE, mStationType.getStationType()).apply();
            // Runs before any view exists, so mFeatures is ready for checkServices and
            // sendFeedback.
            initFeatures();
            clicked = false;
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_station_edit, container, false);

        // Loaded again here, not kept from onCreate; the methods below call its getters without a
        // null check, so the id and type must resolve to a station.
        mStation = DataManager.getInstance().getStationById(mActivity, mStationId, mStationType);
        TextView header = (TextView) view.findViewById(R.id.station_edit_brand_textview);
        header.setText(mStationType == StationType.FUEL_STATION ? R.string.filter_brand :
                R.string.station_edit_name);

        mEditBrand = (EditText) view.findViewById(R.id.station_edit_brand);
        mEditStreet = (EditText) view.findViewById(R.id.station_edit_street);
        mEditZipCode = (EditText) view.findViewById(R.id.station_edit_zip);
        mEditCity = (EditText) view.findViewById(R.id.station_edit_city);
        mEditComment = (EditText) view.findViewById(R.id.station_edit_comment);
        mCancelBtn = (TextView) view.findViewById(R.id.station_edit_cancel);
        mSendBtn = (TextView) view.findViewById(R.id.station_edit_send);
        mStationIv = (ImageView) view.findViewById(R.id.station_iv);
        mStationIvCam = (ImageView) view.findViewById(R.id.station_iv_cam);
        // Stays an empty array when the station has no services; with a length of 0, setChosen
        // shows the "all chosen" text.
        mServices = new String[0];
        if (!TextUtils.isEmpty(mStation.getServices())) {
            mServices = mStation.getServices().toLowerCase().split(",");
        }

        mServicesView = view.findViewById(R.id.filter_services);
        mChosenServicesView = (TextView) view.findViewById(R.id.filter_chosen_services);
        mStringChosen = getString(R.string.filter_chosen);
        // Built once so that sendFeedback can compare the label text with it to detect the "all
        // services" state.
        mStringAllChosen = getString(R.string.filter_select_all) + " " + mStringChosen;
        setChosen(mChosenServicesView, mServices.length);

        // The current values are only hints, so each field's real text stays empty until the user
        // edits it or focuses it (see MyFocusChangeListener).
        mEditBrand.setHint(mStation.getName());
        mEditZipCode.setHint(mStation.getZipCode());
        mEditCity.setHint(mStation.getCity());
        newPosition = new LatLng(mStation.getLatitude(), mStation.getLongitude());
        mEditStreet.setHint(mStation.getStreet());

        initListeners();

        final FrameLayout mapContainer = (FrameLayout) view.findViewById(
                R.id.station_edit_map_layout);

        // Reuses a map fragment already attached under the tag, so that recreating the view does
        // not add a second map.
        SupportMapFragment fragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT);
        if (fragment == null) {
            fragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.station_edit_map_layout,
                    fragment, MAP_FRAGMENT).commit();
        }
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                final UiSettings uiSettings = googleMap.getUiSettings();

                setupMapUi(uiSettings);


                final LatLng position = new LatLng(mStation.getLatitude(), mStation.getLongitude());

                // bounds spanning 500 m to the north, east, south and west of the station
                final LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(SphericalUtil.computeOffset(
                                position,
                                500.0,
                                0.0))
                        .include(SphericalUtil.computeOffset(
                                position,
                                500.0,
                                90.0))
                        .include(SphericalUtil.computeOffset(
                                position,
                                500.0,
                                180.0))
                        .include(SphericalUtil.computeOffset(
                                position,
                                500.0,
                                270.0))
                        .build();


                // The variant that takes width and height can be used before the map has been laid
                // out; the container's size is passed, with no padding.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        mapContainer.getWidth(),
                        mapContainer.getHeight(),
                        0));

                final MarkerOptions marker = new MarkerOptions();
                marker.position(position);
                int icon;
                switch (mStationType) {
                    case SERVICE_STATION:
                        icon = R.drawable.marker_servicestation;
                        break;
                    case WASH_STATION:
                        icon = R.drawable.marker_carwash;
                        break;
                    default:
                        icon = R.drawable.marker_gasstation;
                        break;
                }
                marker.icon(BitmapDescriptorFactory.fromResource(icon));
                // Anchors the marker at its bottom centre, so the tip of the pin sits on the
                // coordinate.
                marker.anchor(0.5f, 1.0f);
                googleMap.addMarker(marker);

                // limit the number of digits after . to checking for position changes to 5 (accuracy of 1~ meter)
                final DecimalFormat df = new DecimalFormat("#.#####");
                DecimalFormatSymbols custom = new DecimalFormatSymbols();
                custom.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(custom);

                // Fires on every camera movement; the map centre is treated as the proposed new
                // position of the station.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(final CameraPosition cameraPosition) {
                        // Counts as a move only if the positions differ when rounded to five
                        // decimals and at least one coordinate differs by 0.00002 or more. For
                        // example, a station at 48.13710 with the camera at 48.13715 differs by
                        // 0.00005, so the move counts.
                        if (!(df.format(cameraPosition.target.latitude).equals(df.format(position.latitude))
                                && df.format(cameraPosition.target.longitude).equals(df.format(position.longitude)))
                                && (Math.abs(Double.valueOf(df.format(cameraPosition.target.latitude)) -
                                Double.valueOf(df.format(position.latitude))) >= 0.00002
                                || Math.abs(Double.valueOf(df.format(cameraPosition.target.longitude)) -
                                Double.valueOf(df.format(position.longitude))) >= 0.00002)) {
                            // there has been a bigger (2 meters) change of the position, save it
                            mPositionEdited = true;
                            mPositionChanged = true;
                        } else {
                            // that's less than 2 meters, shouldn't be accounted for
                            mPositionEdited = false;
                        }
                        // The marker follows the camera centre; the map is cleared first so only
                        // one marker stays visible.
                        marker.position(cameraPosition.target);
                        newPosition = cameraPosition.target;


                        googleMap.clear();
                        googleMap.addMarker(marker);
                        checkSendButton();
                    }
                });

            }
        });

        mapContainer.setVisibility(View.VISIBLE);
        setActionBar();
        // The watcher is attached last, after the hints are set, and it serves all five fields;
        // validate tells them apart by view id.
        List<EditText> editTextList = new ArrayList<>(5);
        editTextList.add(mEditBrand);
        editTextList.add(mEditStreet);
        editTextList.add(mEditZipCode);
        editTextList.add(mEditCity);
        editTextList.add(mEditComment);
        mWatcher = new CustomTextWatcher(editTextList);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves whether the send chooser was opened before the fragment stopped; onResume acts on
        // it when the user comes back.
        paused = clicked;
    }

    private void setSendActive(final boolean active) {
        mSendActive = active;
        // getColor(int) on Resources is deprecated on newer platforms but still returns the
        // colour.
        mSendBtn.setBackgroundColor(getResources().getColor(
                active ? R.color.accent_active : R.color.accent_inactive));
    }

    private void checkSendButton() {
        // Any single edited flag is enough; sending stays off only while no field, photo, position
        // or service choice differs from the station.
        setSendActive(mBrandEdited || mStreetEdited || mZipEdited || mCityEdited ||
                mCommentEdited || mPhotoEdited || mPositionEdited || mServicesEdited);

    }

    @Override
    public void onResume() {
        super.onResume();
        // After feedback was sent, returning to this screen removes the fragment and pops back to
        // the previous screen.
        if (paused) {
            if (DeviceHelper.isPhone()) {
                mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                mActivity.onBackPressed();
            } else {
                mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                mActivity.onBackPressed();
            }
        }
        // Recovers the station from the saved id and type; the defaults "" and 0 are used only if
        // onCreate never wrote them.
        if (mStation == null || mStation.getServices() == null) {
            SharedPreferences pref = mActivity.getSharedPreferences(
                    mActivity.getPackageName(), Context.MODE_PRIVATE);
            mStation = DataManager.getInstance().getStationById(mActivity,
                    pref.getString(PREF_LAST_EDITED_ID, ""),
                    StationType.getTypeById(pref.getInt(PREF_LAST_EDITED_TYPE, 0)));
        }
    }

    private void setupMapUi(final UiSettings uiSettings) {
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
    }

    /**
     * Focus listeners go on the four address fields only; the comment field gets the text watcher
     * but no hint handling.
     */
    private void initListeners() {
        final MyFocusChangeListener listener = new MyFocusChangeListener();
        mEditBrand.setOnFocusChangeListener(listener);
        mEditStreet.setOnFocusChangeListener(listener);
        mEditZipCode.setOnFocusChangeListener(listener);
        mEditCity.setOnFocusChangeListener(listener);

        mServicesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog starts from the current selection, and its result replaces mServices
                // completely.
                FilterDialogFragment fragment = FilterDialogServicesFragment.newInstance(
                        getString(R.string.filter_services),
                        mStationType,
                        mServices);
                fragment.setListener(new FilterDialogFragment.OnFilterResultListener() {
                    @Override
                    public void onFilterResult(ArrayList<String> result) {
                        mServices = result.toArray(new String[result.size()]);
                        // Services count as edited only when the new selection differs from the
                        // station's original list under checkServices.
                        mServicesEdited = !checkServices(mServices);
                        setChosen(mChosenServicesView, result.size());
                        checkSendButton();
                    }
                })
                        .show(getFragmentManager(), FilterDialogFragment.TAG);
            }
        });

        mStationIvCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });

        mStationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mActivity.onBackPressed();
            }
        });
        // The click handler is always attached; mSendActive decides whether it does anything.
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSendActive) {
                    sendFeedback();
                }
            }
        });
    }

    /**
     * Returns true when the selection matches the station's original services, in two passes:
     * every chosen key must occur in the original string, and every known original key must be
     * chosen. For example, original "car wash,snack bar" with selection {"car wash"} fails the
     * second pass because "snack bar" is missing.
     */
    private boolean checkServices(String[] services) {
        String previousServices = mStation.getServices() == null ? "" : mStation.getServices().toLowerCase();
        for (String s : services) {
            // contains does a substring match on the whole comma-joined string, so a chosen key
            // also passes if it is only part of a longer original entry.
            if (previousServices.contains(s)) {
                continue;
            } else {
                return false;
            }
        }
        // Original entries that are not keys of mFeatures are skipped, so unknown services never
        // make the selection count as changed.
        for (String s : previousServices.split(",")) {
            if (mFeatures.containsKey(s) && !Arrays.asList(services).contains(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A size of 0 means no restriction, so it shows the "all chosen" text, e.g. 3 shows "3 "
     * followed by the chosen label.
     */
    private void setChosen(final TextView chosenView, int size) {
        if (size == 0) {
            chosenView.setText(mStringAllChosen);
        } else {
            chosenView.setText(size + " " + mStringChosen);
        }
    }

    /**
     * Opens one chooser that offers gallery apps plus an entry for each camera app; a camera saves
     * into a file on external storage named after the station id.
     */
    private void openImageIntent() {

        // Determine Uri of camera image to  save.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        // Creates the folder if it is absent, so the camera app has a place to write the output
        // file.
        root.mkdirs();
        final String fileName = "img_" + mStationId + ".jpg";
        final File sdImageMainDirectory = new File(root, fileName);
        mOutputFileUri = Uri.fromFile(sdImageMainDirectory);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = mActivity.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent per camera activity found, each with the output URI, so the
        // chooser can list every camera app on its own.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the photo and its flag unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            final boolean isCamera;
            // A null result, or an action equal to ACTION_IMAGE_CAPTURE, is read as a camera
            // result and uses the preset output file; any other result is taken as a gallery pick
            // with the URI in its data.
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            if (isCamera) {
                mSelectedImageUri = mOutputFileUri;
            } else {
                mSelectedImageUri = data == null ? null : data.getData();
            }

            mStationIv.setBackground(null);
            // A target height of 0 scales the image to the screen width and keeps its aspect
            // ratio.
            Picasso.with(mActivity)
                    .load(mSelectedImageUri)
                    .resize(getResources().getDisplayMetrics().widthPixels, 0)
                    .into(mStationIv);

            // Any successful pick counts as an edit, even without comparing it to an existing
            // photo.
            mPhotoEdited = true;
            checkSendButton();
        }
    }

    private void setActionBar() {
        String title;
        switch (mStationType) {
            case SERVICE_STATION: {
                title = getString(R.string.ab_service_station);
                break;
            }
            case FUEL_STATION: {
                title = getString(R.string.ab_gas_station_single);
                break;
            }
            default: {
                title = getString(R.string.ab_wash_station);
                break;
            }
        }

        mActivity.setActionBar(title);
    }

    /**
     * Builds the feedback intent: the services are converted to sorted display strings, a new
     * Station is filled from the form, and the original station, the new one and the comment go
     * through FeedbackHelper as one attachment.
     */
    private void sendFeedback() {
        mStation = DataManager.getInstance().getStationById(mActivity, mStationId, mStationType);
        // When the label shows "all chosen", mServices is set to every key in mFeatures, so "no
        // restriction" is sent as the full list.
        if (mChosenServicesView.getText().equals(mStringAllChosen)) {
            for (final String key : mFeatures.keySet()) {
                this.mServices = (mFeatures.keySet().toArray(new String[mFeatures.size()]));
            }
        }

        ArrayList<String> chosenServices = new ArrayList<>(this.mServices.length);
        for (final String service : mServices) {
            // Each key is looked up in mFeatures; keys without an entry are dropped from the
            // output.
            final String serviceKey = service.replace(",", "");
            if (mFeatures.containsKey(serviceKey)) {
                chosenServices.add(mFeatures.get(serviceKey));
            }
        }

        // Sorting the display strings gives a fixed order, and their trailing line-break tags let
        // plain concatenation form a list.
        Collections.sort(chosenServices);

        String chosen = "";
        for (final String service : chosenServices) {
            chosen += service;
        }

        // The original services go through the same lookup, sorting and joining, so the old and
        // new lists have the same format.
        final String[] servicesPrev = TextUtils.isEmpty(mStation.getServices()) ? new String[0] : mStation.getServices().toLowerCase().split(",");
        ArrayList<String> previousServices = new ArrayList<>(servicesPrev.length);
        for (final String service : servicesPrev) {
            final String serviceKey = service.replace(",", "");
            if (mFeatures.containsKey(serviceKey)) {
                previousServices.add(mFeatures.get(serviceKey));
            }
        }

        Collections.sort(previousServices);

        String prev = "";

        for (final String service : previousServices) {
            prev += service;
        }

        // The reloaded station's services are replaced by the formatted list before it is passed
        // to FeedbackHelper.
        mStation.setServices(prev);

        final Station station = new Station();

        station.setName(mEditBrand.getText().toString());
        station.setCity(mEditCity.getText().toString());
        // The new services are sent only when the selection differs from the original; otherwise
        // an empty string is sent.
        station.setServices(mServicesEdited ? chosen : "");
        station.setStreet(mEditStreet.getText().toString());
        station.setZipCode(mEditZipCode.getText().toString());
        // Only the latitude carries the POSITION_UNCHANGED marker; the longitude is always the
        // last map centre, which is the original longitude if the map never moved.
        station.setLatitude(mPositionChanged ? newPosition.latitude : POSITION_UNCHANGED);
        station.setLongitude(newPosition.longitude);
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("plain/text");

        // Fuel stations go to FUEL_ADDRESS; service and wash stations go to SERVICE_ADDRESS.
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{(mStationType == StationType.FUEL_STATION ? FUEL_ADDRESS : SERVICE_ADDRESS)});
        // The subject is the default locale's country code followed by the station id without its
        // last two characters, e.g. "DE" and "4711_3" give "DE4711"; an id shorter than two
        // characters would throw here.
        intent.putExtra(Intent.EXTRA_SUBJECT,
                Locale.getDefault().getCountry() + mStation.getStationId().substring(0,
                        mStation.getStationId().length() - 2));
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // The photo, if any, comes first, and the URI returned by FeedbackHelper.getFeedback is
        // always added as the last attachment.
        final ArrayList<Uri> xmlNimages = new ArrayList<>();
        if (mSelectedImageUri != null) {
            xmlNimages.add(mSelectedImageUri);
        }
        xmlNimages.add(FeedbackHelper.getFeedback(mActivity, mStation, station, mEditComment.getText().toString()));

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, xmlNimages);
        startActivity(Intent.createChooser(intent, ""));
        // Marks that the chooser was opened, so onStop sets paused and the following onResume
        // closes the fragment.
        clicked = true;
    }

    /**
     * Fills mFeatures for the station type; the Runnable runs at once on the calling thread, so
     * the map is complete when this method returns.
     */
    private void initFeatures() {

        final Runnable init = new Runnable() {
            @Override
            public void run() {
                // The keys are lower case, to match the lower-cased and comma-split strings from
                // Station.getServices.
                mFeatures = new HashMap<>();
                if (mStationType == StationType.FUEL_STATION) {
                    mFeatures.put("24h service", "24h Service<br />");
                    mFeatures.put("adblue canister", "AdBlue (Kanister)<br />");
                    mFeatures.put("adblue pump", "AdBlue (Zapfs&#228;ule)<br />");
                    mFeatures.put("additional fueling machine", "Tankautomat<br />");
                    mFeatures.put("bath/shower", "Bad/Dusche<br />");
                    mFeatures.put("bio diesel mix", "Biodieselmix<br />");
                    mFeatures.put("car wash", "Autow&#228;sche<br />");
                    mFeatures.put("compressed natural gas (cng)", "Erdgas (CNG)<br />");
                    mFeatures.put("disposal of chem. toilet", "Entsorgung von chem. Toiletten<br />");
                    mFeatures.put("bioethanol mix - e85", "Bioethanol&#8211;E85<br />");
                    mFeatures.put("electrical connection", "Elektrische Ladestation<br />");
                    mFeatures.put("heating oil (red diesel)", "Heiz&#246;l (Roter Diesel)<br />");
                    mFeatures.put("high performance pump", "Hochleistungszapfs&#228;ule<br />");
                    mFeatures.put("liquified natural gas (lng)", "Erdgas (LNG)<br />");
                    mFeatures.put("liquefied petroleum gas (lpg)", "Autogas (LPG)<br />");
                    mFeatures.put("secured parking", "Bewachtes Parken<br />");
                    mFeatures.put("shop/refreshments", "Shop/Erfrischungen<br />");
                    mFeatures.put("snack bar", "Snackbar<br />");
                    mFeatures.put("suitable for cars", "Passend f&#252;r PKW<br />");
                    mFeatures.put("suitable for large trucks", "Passend f&#252;r gro&#223;e LKW<br />");
                    mFeatures.put("suitable for medium trucks", "Passend f&#252;r mittlere LKW<br />");
                    mFeatures.put("truck/bus wash", "LKW/Bus W&#228;sche<br />");
                    mFeatures.put("truck diesel", "LKW Diesel<br />");
                    mFeatures.put("unsecured parking", "Unbewachtes Parken<br />");
                    mFeatures.put("vertical clearance 4 metres", "Durchfahrtsh&#246;he max. 4m<br />");
                }
                if (mStationType == StationType.SERVICE_STATION) {
                    mFeatures.put("border clearance", "Grenzabfertigung<br />");
                    mFeatures.put("breakdown service", "Pannenservice<br />");
                    mFeatures.put("car rent", "PKW Miete<br />");
                    mFeatures.put("car wash", "Autow&#228;sche<br />");
                    mFeatures.put("cleaning service food truck", "Reinigungsservice<br />");
                    mFeatures.put("cleaning service refrigerated truck", "Reinigungsservice K&#252;hlfahrzeuge<br />");
                    mFeatures.put("cleaning service silo truck", "Reinigungsservice Silofahrzeuge<br />");
                    mFeatures.put("cleaning service tank truck", "Reinigungsservice Tankfahrzeuge<br />");
                    mFeatures.put("cooling unit repair", "Reparaturservice K&#252;hlfahrzeuge<br />");
                    mFeatures.put("obu service", "OBU Service<br />");
                    mFeatures.put("repair service cars", "PKW Werkstatt<br />");
                    mFeatures.put("repair service truck", "LKW Werkstatt<br />");
                    mFeatures.put("trailer rent", "Anh&#228;nger Mietservice<br />");
                    mFeatures.put("truck rent", "LKW Miete<br />");
                    mFeatures.put("truck/bus wash", "LKW Waschservice<br />");
                    mFeatures.put("tyre repair - cars", "PKW Reifenservice<br />");
                    mFeatures.put("tyre repair - trucks", "LKW Reifenservice<br />");
                }
                if (mStationType == StationType.WASH_STATION) {
                    // The single wash entry has no line-break tag, unlike the fuel and service
                    // entries.
                    mFeatures.put("car wash", "Autow&#228;sche");
                }
            }
        };
        init.run();
    }

    /**
     * One watcher shared by several EditTexts; it registers itself on each one in its constructor.
     */
    private class CustomTextWatcher implements TextWatcher {

        private List<EditText> mEditTexts;

        public CustomTextWatcher(List<EditText> editTexts) {
            mEditTexts = editTexts;
            for (final EditText text : mEditTexts) {
                text.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start, final int count,
                final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before,
                final int count) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            for (final EditText text : mEditTexts) {
                // The Editable is compared by reference to find which field changed, since
                // afterTextChanged receives no view.
                if (text.getText() == editable) {
                    validate(text, editable.toString().trim());
                }
            }
        }
    }

    /**
     * Shows the current value as editable text while a field has focus and clears it again if it
     * was left unchanged, so unchanged fields send an empty string.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (!hasFocus) {
                final EditText v = (EditText) view;
                if (v.getText().toString().equals(v.getHint())) {
                    v.setText("");
                } else {
                    // Setting the same text again still triggers the text watcher, so validate
                    // runs when a changed field loses focus.
                    v.setText(v.getText());
                }
            } else {
                // An empty field that gains focus is filled with its hint, the station's current
                // value, and the cursor is moved to the end of it.
                final EditText v = (EditText) view;
                if (v.getText().toString().equals("")) {
                    v.setText(v.getHint());
                }
                v.setSelection(v.length());
            }
        }
    }

    /**
     * Sets the edited flag for the field with this id and then updates the send button; the string
     * has already been trimmed by the watcher.
     */
    private void validate(EditText editText, String string) {
        switch (editText.getId()) {
            case R.id.station_edit_brand: {
                // A field counts as edited only if its text is non-empty and differs from the
                // station's value, so clearing a field or retyping the old value resets the flag.
                mBrandEdited = !mStation.getName().equals(string) && (!string.equals(""));
                break;
            }
            case R.id.station_edit_street: {
                mStreetEdited = !mStation.getStreet().equals(string) && (!string.equals(""));
                break;
            }
            case R.id.station_edit_zip: {
                mZipEdited = !mStation.getZipCode().equals(string) && (!string.equals(""));
                break;
            }
            case R.id.station_edit_city: {
                mCityEdited = !mStation.getCity().equals(string) && (!string.equals(""));
                break;
            }
            case R.id.station_edit_comment: {
                // The comment has nothing to compare against, so any non-empty text counts as an
                // edit.
                mCommentEdited = !string.equals("");
            }
        }
        checkSendButton();
    }
}
