/*
 * Opens a fuel station's detail from the price-sorted list and checks its title, distance, service
 * grid, price pager, map toggle and route intent. A second test opens a detail directly for a
 * station whose first fuel has no price. map waits for the detail's child map fragment, tagged
 * map, to hand over its GoogleMap. pages joins each attached price page's fuel label and price
 * into one string and sorts them.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.content;
import static com.syvilia.mobileappkit.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A fuel station's detail, opened from the fuel list (a service station's: StationListTest). */
@RunWith(RobolectricTestRunner.class)
public class StationDetailTest {

    @Test
    public void fuelStationDetail() {
        Activity activity = TestApp.launch();
        ListView byPrice = StationListTest.page(StationListTest.openList(activity), 0);
        // The click passes only position 0 to the list's listener; no row view is given.
        byPrice.performItemClick(null, 0, 0); // the cheapest: CLASSIC
        TestApp.idle();
        Fragment detail = content(activity);
        View view = detail.getView();
        // The space-star in the pattern accepts any number of trailing spaces after the stored
        // name, which may end in one.
        assertTrue(text(view, R.id.station_detail_title).matches("CLASSIC Lichtenberg *, Frankfurter Allee 250, 10365 Berlin"));
        assertEquals("6.5 km", text(view, R.id.station_detail_distance));
        assertEquals(View.GONE, view.findViewById(R.id.station_detail_brands_layout).getVisibility());
        ViewGroup services = view.findViewById(R.id.station_detail_services);
        // Children alternate row, divider, row, so index 1 is the divider and the services are
        // read at 0 and 2.
        assertEquals(3, services.getChildCount()); // two rows of two services, a divider between them
        assertEquals("24h service", text(services.getChildAt(0), R.id.item_station_detail_service_label0));
        assertEquals("Truck diesel", text(services.getChildAt(0), R.id.item_station_detail_service_label1));
        assertEquals("Additional fuelling machine", text(services.getChildAt(2), R.id.item_station_detail_service_label0));
        // getCreatedFromResId tells which drawable resource the icon was loaded from, so the icon
        // is checked by resource id and not by pixels.
        assertEquals(R.drawable.icon_feature_additional_fueling_machine, shadowOf(((ImageView) services.getChildAt(2)
                .findViewById(R.id.item_station_detail_service_icon0)).getDrawable()).getCreatedFromResId());

        // the prices, one page each, opened at the chosen fuel type (diesel)
        ViewPager prices = view.findViewById(R.id.station_detail_prices_pager);
        // The count is polled, since the pager only reaches three pages once the prices are in
        // place.
        TestApp.idleUntil(() -> prices.getAdapter().getCount() == 3);
        assertEquals(0, prices.getCurrentItem());
        // ViewPager keeps one page on each side of the current one by default, so at item 1 pages
        // 0 to 2 are all attached and pages can read each of them.
        prices.setCurrentItem(1); // swipe: all three pages are alive
        TestApp.idle();
        // pages sorts its result with String order, so this list is alphabetical and says nothing
        // about page order.
        assertEquals(Arrays.asList("Diesel (EUR/L) 1.579", "Lorry diesel (EUR/L) 1.529", "Super (EUR/L) 1.769"), pages(prices));

        // map toggle: a map with the station's marker
        View map = view.findViewById(R.id.station_detail_map_layout);
        assertEquals(View.GONE, map.getVisibility());
        activity.findViewById(R.id.action_bar_list_button).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, map.getVisibility());
        // map waits for the asynchronous map; its first marker is the station's.
        Marker marker = map(detail).getMarkers().get(0);
        assertEquals(52.525, marker.getPosition().latitude, 1e-9);
        assertEquals(13.5, marker.getPosition().longitude, 1e-9);
        activity.findViewById(R.id.action_bar_list_button).performClick();
        // Asserted without idling: the hide takes effect within the click itself.
        assertEquals(View.GONE, map.getVisibility());

        // route: a tap on the distance opens the navigation
        view.findViewById(R.id.station_detail_distance_layout).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("http://maps.google.com/maps?daddr=52.525,13.5", route.getDataString());
    }

    @Test
    public void pricesOpenAtTheChosenFuelAfterADroppedPrice() {
        MainActivity activity = (MainActivity) TestApp.launch();
        // F202: petrol-euro 98 without a price (dropped), then diesel (the chosen fuel) and natural gas
        activity.addFragmentToContent(StationDetailFragment.newInstance("F202", StationType.FUEL_STATION));
        TestApp.idle();
        ViewPager prices = content(activity).getView().findViewById(R.id.station_detail_prices_pager);
        // Waits for an adapter at all, because the page count is what is under test.
        TestApp.idleUntil(() -> prices.getAdapter() != null);
        assertEquals(2, prices.getAdapter().getCount());
        // Of F202's three fuels the first is dropped, so diesel moves from index 1 to 0; the pager
        // must open at 0, where index 1 would now show natural gas.
        assertEquals(0, prices.getCurrentItem());
    }

    static GoogleMap map(Fragment fragment) {
        // A one-element array lets the callback lambda store the map, as a captured local variable
        // cannot be assigned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("map")).getMapAsync(m -> map[0] = m);
        // idleUntil keeps the main looper running until the callback has stored the map.
        TestApp.idleUntil(() -> map[0] != null);
        return map[0];
    }

    private static List<String> pages(ViewPager pager) {
        List<String> pages = new ArrayList<>();
        // Only attached children are seen, so the result depends on which pages the pager
        // currently keeps alive.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            pages.add(text(page, R.id.item_pager_prices_fuel) + " " + text(page, R.id.view_price_price) + text(page, R.id.view_price_digit));
        }
        pages.sort(null);
        return pages;
    }
}
