/*
 * Tests DataManager against the test app's station data. The conditions of FilterManager's fuel
 * filter decide which stations getStations reports for a point and radius, and the prices that
 * follow them. getStationById adds a type suffix to station ids, and the location-search history
 * keeps its newest entries. The filter and both managers are singletons, so the stations helper
 * sets all four filter kinds on every call to keep the conditions of one check out of the next.
 * Saving and loading are asynchronous, and each check waits on TestApp.idleUntil before it
 * asserts.
 */
package com.syvilia.mobileappkit.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.syvilia.mobileappkit.Search;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.TestApp;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/** The rules under the map, the lists and the filter: filter conditions, station ids, the search history. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void filterConditionsSelectTheStationsOfTheMap() {
        Activity activity = TestApp.launch();
        AtomicReference<Vector<StationPrice>> prices = new AtomicReference<>();
        // brands: any of; the prices are asked for by the web service's ids (without the type suffix)
        assertEquals(set("F101", "F102"), stations(activity, "jet,avia,", null, null, null, prices));
        TreeSet<String> priced = new TreeSet<>();
        for (StationPrice price : prices.get()) {
            priced.add(price.getStationId());
        }
        // The price ids never carry "_0", whereas the station ids have it removed by the helper.
        assertEquals(set("F101", "F102"), priced);
        // services: all of
        assertEquals(set("F108"), stations(activity, null, "24h service,truck diesel,", null, null, null));
        // fuels and fuel-station types: any of
        assertEquals(set("F103", "F105", "F108"), stations(activity, null, null, "lorry diesel,petrol-euro 98,", null, null));
        assertEquals(set("F105", "F107", "F108"), stations(activity, null, null, null, "motorway nearby station,", null));
        // the kinds of condition are all met
        assertEquals(set("F105", "F108"), stations(activity, "bft,classic,jet,", "truck diesel,", null, null, null));
    }

    @Test
    public void stationIdsCarryTheirTypeSuffix() {
        Activity activity = TestApp.launch();
        DataManager data = DataManager.getInstance();
        // A bare id gets the suffix of the type asked for, which is "_0" for fuel stations.
        assertEquals("F101_0", data.getStationById(activity, "F101", StationType.FUEL_STATION).getStationId());
        // An id that already has a suffix is kept as it is, even when the type asked for differs.
        assertEquals("F101_0", data.getStationById(activity, "F101_0", StationType.SERVICE_STATION).getStationId());
        assertEquals("S301_1", data.getStationById(activity, "S301", StationType.SERVICE_STATION).getStationId());
        // S301 exists only as a service station, so asking for it as a wash station gives null.
        assertNull(data.getStationById(activity, "S301", StationType.WASH_STATION));
    }

    @Test
    public void searchHistoryKeepsEachPlaceOnceAndTheLastTen() {
        Activity activity = TestApp.launch();
        // A, B, A and then P0 to P11 make 15 saves of 14 distinct names.
        List<String> names = new ArrayList<>(Arrays.asList("A", "B", "A"));
        for (int i = 0; i < 12; i++) {
            names.add("P" + i);
        }
        for (int i = 0; i < names.size(); i++) {
            final String name = names.get(i);
            DataManager.getInstance().saveLocationSearch(activity, new Search(null, name, 52.0, 13.0, 0));
            // Waits until the name just saved is at the head of the list, which shows that the
            // history is newest first.
            TestApp.idleUntil(() -> history(activity).indexOf(name) == 0);
            if (i == 2) {
                // Saving A again moves it to the front instead of adding a second A.
                assertEquals(Arrays.asList("A", "B"), history(activity));
            }
        }
        // After 15 saves only the last ten names remain, so A and B have dropped out.
        assertEquals(Arrays.asList("P11", "P10", "P9", "P8", "P7", "P6", "P5", "P4", "P3", "P2"), history(activity));
    }

    private static List<String> history(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Search search : DataManager.getInstance().getLocationSearch(activity, StationType.FUEL_STATION)) {
            names.add(search.getName());
        }
        return names;
    }

    private static TreeSet<String> stations(Activity activity, String brands, String services, String fuels, String types,
            final AtomicReference<Vector<StationPrice>> prices) {
        // The filter object is shared, so all four kinds are set on each call, with null for the
        // kinds a check leaves out.
        FilterEx filter = FilterManager.getInstance().getFilter(StationType.FUEL_STATION);
        filter.setBrandFilterArray(brands);
        filter.setServiceFilterArray(services);
        filter.setFuelFilterArray(fuels);
        filter.setFuelStationTypeFilterArray(types);
        final AtomicReference<List<Station>> found = new AtomicReference<>();
        DataManager.getInstance().getStations(activity, StationType.FUEL_STATION, new LatLng(52.519588, 13.404526), 10000,
                new DataManager.StationsReadyCallback() {
                    @Override
                    public void onRadiusStationsReady(List<Station> currentRadius) {
                        found.set(currentRadius);
                    }

                    @Override
                    public void onAllStationsReady(List<Station> all) {
                    }

                    @Override
                    public void onPriceDataReady(Vector<StationPrice> priceList) {
                        // prices is null when the caller does not need them.
                        if (prices != null) {
                            prices.set(priceList);
                        }
                    }

                    @Override
                    public void onPriceDataError(RuntimeException error) {
                    }
                });
        // Waits for the radius list, and for the prices only when a reference to hold them was
        // given.
        TestApp.idleUntil(() -> found.get() != null && (prices == null || prices.get() != null));
        TreeSet<String> ids = new TreeSet<>();
        for (Station station : found.get()) {
            // Removes "_0" so the results compare with the bare ids. replace removes every "_0" in
            // the id, not only a trailing one.
            ids.add(station.getStationId().replace("_0", ""));
        }
        return ids;
    }

    /**
     * A TreeSet makes the comparisons ignore order and print in sorted order.
     */
    private static TreeSet<String> set(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }
}
