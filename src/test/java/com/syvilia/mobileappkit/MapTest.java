/*
 * Exercises the station map inside MainActivity. It covers markers, the search circle and the info
 * window of the fuel map, the dialog offering a wider radius, the circle cut that DataManager
 * applies to its query, and how follow mode and loading react to leaving the map, a cancelled
 * swipe and an early position tap. Tests take the GoogleMap from TestApp.map and call settle
 * before reading markers, because clustering keeps posting delayed work. Device location comes
 * from granting permissions and feeding the shadow LocationManager. Some loading runs on other
 * threads, so tests wait with TestApp.idleUntil or, once, with a sleep.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.content;
import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static com.syvilia.mobileappkit.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.StateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.Vector;

/** The station map, and the radius cut of DataManager it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The first test expects the fuel map's circle here with no location granted, and
     * DataManager's query is centred here.
     */
    private static final LatLng BERLIN = new LatLng(52.519588, 13.404526);

    /** The app's state outlives a test (its activity is never destroyed): no follow mode for the next one. */
    @After
    public void leaveFollowMode() {
        StateManager.getInstance().destroy();
    }

    @Test
    public void fuelMapShowsStationsCheapestThreeAndCircleAndOpensDetailFromInfoWindow() {
        Activity activity = TestApp.launch();
        GoogleMap map = TestApp.map((MapFragment) content(activity));
        // Without settling, the cluster renderer may still be adding or moving markers when they
        // are read.
        settle(map);

        List<String> top = new ArrayList<>();
        TreeSet<String> items = new TreeSet<>();
        Marker star = null;
        // Titles with an underscore are plain station markers, and titles without one are the
        // numbered top three; star keeps the marker titled F104_0 for the click below and stays
        // null if there is none.
        for (Marker marker : map.getMarkers()) {
            (marker.getTitle().contains("_") ? items : top).add(marker.getTitle());
            star = "F104_0".equals(marker.getTitle()) ? marker : star;
        }
        // numbered 1 to 3 in the order added: the cheapest diesel prices not older than 14 days
        assertEquals(Arrays.asList("F108", "F102", "F105"), top);
        // The five other stations stay as plain markers; they are compared as a set because only
        // the top three have a fixed order.
        assertEquals(new TreeSet<>(Arrays.asList("F101_0", "F103_0", "F104_0", "F106_0", "F107_0")), items);
        // The last circle added is taken as the current search circle.
        Circle circle = map.getCircles().get(map.getCircles().size() - 1);
        assertEquals(BERLIN, circle.getCenter());
        // The radius is in metres, so 10 km; a delta of 0 demands an exact match.
        assertEquals(10000, circle.getRadius(), 0);

        // The click opens the marker's info window, which settle then lets render.
        map.clickMarker(star);
        settle(map);
        assertEquals("F104_0", map.getInfoWindowMarker().getTitle());
        assertEquals("3.4 km", text(map.getInfoWindow(), R.id.marker_info_distance));
        // The address lines hold name, street, and postcode with city, split by newlines; the
        // trailing space of the name is part of the data.
        assertEquals("STAR Friedrichshain \nWarschauer Str. 5\n10243 Berlin", text(map.getInfoWindow(), R.id.marker_info_address));

        // Clicking the info window pushes the station detail screen, and the idle runs that
        // transaction.
        map.clickInfoWindow();
        TestApp.idle();
        // The detail title joins the same three parts with commas on one line.
        assertEquals("STAR Friedrichshain , Warschauer Str. 5, 10243 Berlin",
                text(content(activity).getView(), R.id.station_detail_title));
    }

    @Test
    public void noStationNearTheDeviceAsksToWidenTheRadius() {
        Activity activity = TestApp.launch();
        // Location is granted only after launch, so the fuel map started without a device
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A last known GPS fix in Hamburg, stamped with the current time.
        Location hamburg = new Location(LocationManager.GPS_PROVIDER);
        hamburg.setLatitude(53.5511);
        hamburg.setLongitude(9.9937);
        hamburg.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, hamburg);

        // the wash map follows the device to Hamburg, where there is no station
        menuEntry(activity, MenuEntries.Entry.WASH_STATION).performClick();
        // The dialog appears only after the stations have loaded, so the test polls until any
        // alert dialog exists.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.map_no_station_radius), shadowOf(dialog).getMessage().toString());

        // Clearing the latest dialog makes the next wait catch a new dialog instead of returning
        // this one at once.
        ShadowAlertDialog.reset();
        // Accepting sets the wash filter's radius to 20000 m and reloads; Hamburg still has no
        // station within it, so another dialog follows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(20000, (int) FilterManager.getInstance().getFilter(StationType.WASH_STATION).getSearchRadius());
        GoogleMap map = TestApp.map((MapFragment) content(activity));
        settle(map);
        Circle circle = map.getCircles().get(map.getCircles().size() - 1);
        assertEquals(20000, circle.getRadius(), 0);
        // The circle's centre follows the device to Hamburg instead of staying at BERLIN.
        assertEquals(53.5511, circle.getCenter().latitude, 1e-6);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void radiusCutKeepsOnlyStationsInsideTheCircle() {
        Activity activity = TestApp.launch();
        // A Vector because the callbacks may be delivered from a loading thread while the test
        // thread polls the size.
        final List<List<Station>> lists = new Vector<>();
        // W403 (9.0 km) lies inside the query's square of 8 km but outside the circle; W404 is in Prague
        DataManager.getInstance().getStations(activity, StationType.WASH_STATION, BERLIN, 8000,
                new DataManager.StationsReadyCallback() {
                    @Override
                    public void onRadiusStationsReady(List<Station> currentRadius) {
                        // The first list delivered lands at index 0; the assertions expect this to
                        // be the radius callback.
                        lists.add(currentRadius);
                    }

                    @Override
                    public void onAllStationsReady(List<Station> all) {
                        lists.add(all);
                    }

                    @Override
                    public void onPriceDataReady(Vector<StationPrice> prices) {
                    }

                    @Override
                    public void onPriceDataError(RuntimeException error) {
                    }
                });
        // Waits for both station callbacks; the two price callbacks are left empty and are not
        // waited for.
        TestApp.idleUntil(() -> lists.size() == 2);
        // The first list holds the square's hits, W403 included.
        assertEquals("[W401_2, W402_2, W403_2]", ids(lists.get(0)));
        // DataManager's kept list has W403 cut away, keeping only stations inside the 8 km circle.
        assertEquals("[W401_2, W402_2]", ids(DataManager.getInstance().getStationsInCurrentRadius()));
        // The second list holds only the station outside the square.
        assertEquals("[W404_2]", ids(lists.get(1)));
    }

    @Test
    public void aLeftMapNeitherFollowsTheDeviceNorReloadsOnSync() {
        // Location is granted before launch, so the fuel map can follow the device from the start.
        grantLocation();
        Activity activity = TestApp.launch();
        MapFragment fuel = (MapFragment) content(activity);
        settle(TestApp.map(fuel));
        // The progress view is kept from the fuel map's own view so that it can still be checked
        // after the screen is left.
        View progress = fuel.getView().findViewById(R.id.map_progress);
        menuEntry(activity, MenuEntries.Entry.SETTINGS).performClick();
        TestApp.idle();

        // a sync ends and the device moves to Hamburg
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("data_loading").putExtra("finished", true));
        Location hamburg = new Location(LocationManager.GPS_PROVIDER);
        hamburg.setLatitude(53.5511);
        hamburg.setLongitude(9.9937);
        hamburg.setTime(System.currentTimeMillis());
        // simulateLocation hands the Hamburg fix to the listeners registered with the shadow
        // LocationManager.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(hamburg);
        TestApp.idle();
        // The progress view staying hidden shows that the left map started no reload on the sync
        // broadcast.
        assertEquals(View.GONE, progress.getVisibility());
        // The fuel filter's centre stays at BERLIN, so the left map did not follow the device to
        // Hamburg.
        assertEquals(BERLIN.latitude, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatitude(), 1e-6);
    }

    @Test
    public void aCancelledSwipeKeepsTheFollowModeOfTheLaterPositionTap() {
        grantLocation();
        Activity activity = TestApp.launch();
        MapFragment fuel = (MapFragment) content(activity);
        settle(TestApp.map(fuel));
        // The touch overlay lies over the map and receives its gestures.
        View overlay = fuel.getView().findViewById(R.id.map_touch_overlay);
        // a swipe on the map that a parent takes over
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 60, 10, 0));
        // Advances the looper clock 2 s so that any delayed work scheduled by the gesture runs
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        // The position tap comes after the cancelled gesture; the gesture's delayed work must not
        // turn off the follow mode this tap sets.
        fuel.getView().findViewById(R.id.map_button_current_pos).performClick();
        settle(TestApp.map(fuel));
        assertTrue(StateManager.getInstance().isFollowMode());
    }

    @Test
    public void positionTappedBeforeTheMapIsReadyCentresTheMapOnceReady() throws Exception {
        Activity activity = TestApp.launch();
        menuEntry(activity, MenuEntries.Entry.WASH_STATION).performClick();
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        // The wash fragment is in the content frame, but its map is not ready yet.
        MapFragment wash = (MapFragment) content(activity);
        final List<Throwable> crashes = new Vector<>();
        // Exceptions thrown on other threads, such as the loading thread, would not fail the test,
        // so they are collected here and checked below.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the user taps the position button and grants the permission asked for, all before the map is ready
            wash.getView().findViewById(R.id.map_button_current_pos).performClick();
            // The grant is made before the result is delivered, so a permission check in the
            // result handling sees it as granted.
            grantLocation();
            // Replays the permission request made by the button tap as if the user had granted it.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Thread.sleep(1000); // the stations load on a thread of their own
            GoogleMap map = TestApp.map(wash);
            settle(map);
            // Once ready, the map centres its circle on MapFragment.DEFAULT_LATLNG.
            assertEquals(MapFragment.DEFAULT_LATLNG, map.getCircles().get(map.getCircles().size() - 1).getCenter());
            // Comparing the printed list shows any collected throwable in the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Runs the main looper with its clock going until the map's markers stay put: the cluster renderer goes on
     * with delayed messages and animates markers (300 ms) on that clock.
     */
    private static void settle(GoogleMap map) {
        // One-element arrays serve as mutable state, because the lambda can only capture
        // effectively final variables.
        final String[] last = {""};
        final int[] quiet = {0};
        TestApp.idleUntil(() -> {
            // Each poll moves the main looper's clock 20 ms, which lets the renderer's delayed
            // messages and animations advance.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            StringBuilder markers = new StringBuilder();
            for (Marker marker : map.getMarkers()) {
                // A fingerprint of every title and position changes whenever a marker is added,
                // removed or moved.
                markers.append(marker.getTitle()).append(marker.getPosition().latitude).append(marker.getPosition().longitude);
            }
            // Counts consecutive polls with an unchanged fingerprint and resets to 0 on any
            // change; an empty map matches the initial empty string and starts counting at once.
            quiet[0] = markers.toString().equals(last[0]) ? quiet[0] + 1 : 0;
            last[0] = markers.toString();
            // More than 10 means 11 unchanged polls in a row, at least 220 ms of looper time
            // without a marker change.
            return quiet[0] > 10;
        });
    }

    /**
     * Station ids sorted in a TreeSet, so the printed result ignores order and collapses
     * duplicates, for example [W401_2, W402_2].
     */
    private static String ids(List<Station> stations) {
        TreeSet<String> ids = new TreeSet<>();
        for (Station station : stations) {
            ids.add(station.getStationId());
        }
        return ids.toString();
    }
}
