// Stand-in for play-services-maps' GoogleMap: the real map is drawn by Google Play services, which no machine here
// has, so it would never be ready. This one draws nothing; it keeps the markers,
// circles and camera, answers the projection from the camera and its view's size, applies camera moves and
// animations at once (reporting them to the camera-change listener, then to the callback) and keeps the one info
// window shown. The real map learns of taps from the screen; here clickMarker and clickInfoWindow are those taps.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private boolean mTrafficEnabled;
    private LocationSource mLocationSource;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(View view) {
        mView = view;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This is only kept here; the real map throws SecurityException when no location
        // permission is granted.
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setLocationSource(LocationSource source) {
        // This is only kept: this stub never calls activate, unlike the real map with its
        // my-location layer on.
        mLocationSource = source;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition,
                mView.getWidth() - mPaddingLeft - mPaddingRight,
                mView.getHeight() - mPaddingTop - mPaddingBottom,
                mView.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.apply(getProjection()), null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveTo(update.apply(getProjection()), callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored here. The camera jumps and onFinish runs before this returns,
        // unlike the real map, which animates and calls back later.
        moveTo(update.apply(getProjection()), callback);
    }

    private void moveTo(CameraPosition position, CancelableCallback callback) {
        mCameraPosition = position;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(position);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        mCircles.add(circle);
        return circle;
    }

    public void clear() {
        showInfoWindow(null);
        mMarkers.clear();
        mCircles.clear();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /** Stand-in only: the circles on the map, in the order they were added. */
    public List<Circle> getCircles() {
        return mCircles;
    }

    /**
     * Stand-in only: a tap on the marker. As on the real map it goes to the marker-click listener; when there is none
     * or it returns false, the marker's info window is shown and the camera moves to the marker.
     */
    public void clickMarker(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
            moveTo(CameraPosition.fromLatLngZoom(marker.getPosition(), mCameraPosition.zoom), null);
        }
    }

    /** Stand-in only: a tap on the info window shown, if any; it goes to the info-window-click listener. */
    public void clickInfoWindow() {
        if (mInfoWindowMarker != null && mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    /** Stand-in only: the marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /** Stand-in only: the view the info-window adapter gave for the info window shown (null: none, or the default). */
    public View getInfoWindow() {
        return mInfoWindow;
    }

    /**
     * Stand-in only (Marker.showInfoWindow and remove use it): shows the marker's info window in place of the one
     * shown, with the adapter's view; as on the real map there is none when neither the adapter gives a view nor the
     * marker has a title. null hides the one shown.
     */
    public void showInfoWindow(Marker marker) {
        View view = null;
        if (marker != null && mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        mInfoWindowMarker = view != null || (marker != null && marker.getTitle() != null) ? marker : null;
        mInfoWindow = view;
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }
}
