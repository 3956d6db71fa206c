/*
 * Tests the fuel-list price rules. StationPrice sorts cheapest first, and a price of 0 goes after
 * every real price. DataManager loads the prices of favourite stations for the fuel type chosen in
 * SettingsManager, drops prices older than the price-age limit, and can give them gross or net.
 * The settings live in the SettingsManager singleton and carry over from one load to the next, so
 * each setting must be made before the load it is meant to affect. The load helper turns the
 * asynchronous callback into a plain map that has one price per station id.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.TestApp;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The price rules of the fuel lists: the order of StationPrice, DataManager's price age and gross or net. */
@RunWith(RobolectricTestRunner.class)
public class StationPriceTest {

    @Test
    public void unknownPricesSortLast() {
        // F2's 0 is the numerically smallest price, yet it must end up last.
        List<StationPrice> prices = Arrays.asList(new StationPrice("F1", 1.599f, "L", "EUR", 0),
                new StationPrice("F2", 0f, "L", "EUR", 0), new StationPrice("F3", 1.489f, "L", "EUR", 0));
        // Sorting a list from Arrays.asList works because that list is fixed in size but lets its
        // elements be replaced.
        Collections.sort(prices);
        assertEquals("F3", prices.get(0).getStationId());
        assertEquals("F1", prices.get(1).getStationId());
        assertEquals("F2", prices.get(2).getStationId());
    }

    @Test
    public void pricesOfTheChosenFuelWithinTheAgeLimitGrossOrNet() {
        Activity activity = TestApp.launch();
        SettingsManager.getInstance().setFuelType("super");
        SettingsManager.getInstance().setPriceAge(3);
        // The favourites use suffixed ids such as "F101_0", but the loaded prices come back under
        // the bare ids such as "F101".
        List<FavoriteStation> stations = Arrays.asList(new FavoriteStation("F101_0", 0, "JET", null),
                new FavoriteStation("F104_0", 0, "STAR", null), new FavoriteStation("F106_0", 0, "TAMOIL", null),
                new FavoriteStation("F103_0", 0, "HEM", null));
        // super: F101 1 day old, F104 3 days (the limit: kept), F106 13 days (dropped); F103 sells none
        Map<String, Float> gross = load(activity, stations);
        // Only two of the four stations remain: F106's price is older than the 3-day limit, and
        // F103 has no super price.
        assertEquals(2, gross.size());
        assertEquals(1.739f, gross.get("F101"), 1e-6);
        assertEquals(1.719f, gross.get("F104"), 1e-6);

        SettingsManager.getInstance().setPriceDisplay(SettingsManager.PriceDisplay.NET);
        Map<String, Float> net = load(activity, stations);
        // 1.739 / 1.19 = 1.46134…, so with a tolerance of 1e-6 the net price must come back
        // rounded to three decimals.
        assertEquals(1.461f, net.get("F101"), 1e-6); // 1.739 without 19 % VAT
        // The 3-day limit set earlier still applies, so F106 stays out in net mode too.
        assertFalse(net.containsKey("F106"));

        // 0 is unlimited: prices of any age
        SettingsManager.getInstance().setPriceAge(0);
        // NET from the earlier setting is still in effect, and only the age limit has changed.
        assertEquals(1.470f, load(activity, stations).get("F106"), 1e-6); // net, 13 days old
    }

    private static Map<String, Float> load(Activity activity, List<FavoriteStation> stations) {
        final Map<String, Float> prices = new HashMap<>();
        // A one-element array lets the anonymous callback set a flag from inside, since captured
        // locals must be effectively final.
        final boolean[] done = new boolean[1];
        DataManager.getInstance().loadPricesForStations(activity, stations, new DataManager.PriceDataReadyCallback() {
            @Override
            public void onPriceDataReady(Vector<StationPrice> result) {
                for (StationPrice price : result) {
                    // If a station appeared twice in the result, its later price would replace the
                    // earlier one.
                    prices.put(price.getStationId(), price.getPrice());
                }
                done[0] = true;
            }

            @Override
            public void onPriceDataError(RuntimeException error) {
                // Rethrows the error instead of swallowing it, so a failed load does not pass
                // unnoticed.
                throw error;
            }
        });
        // Returns the map only once TestApp.idleUntil has seen the callback set the flag.
        TestApp.idleUntil(() -> done[0]);
        return prices;
    }
}
