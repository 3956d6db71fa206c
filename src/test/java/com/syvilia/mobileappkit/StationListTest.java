/*
 * Opens the station lists from the map's action bar or the menu and checks their tabs, row order,
 * prices and pull to refresh. It also covers the hidden-price and empty-price cases, and the
 * service and wash lists with a detail. Most helpers build rows through the list adapter's getView
 * instead of using the laid-out children, and read their texts by id. page finds a pager page by
 * the tag FragmentPagerAdapter gives it, and openList, page, rows and price are also used by
 * StationDetailTest.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.content;
import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static com.syvilia.mobileappkit.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The station lists, opened with the list button of the map's action bar. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    @Test
    public void fuelListByPriceAndByDistanceAndPullToRefresh() {
        Activity activity = TestApp.launch();
        Fragment pager = openList(activity);
        ViewGroup tabs = tabs(pager);
        // Two tabs, by price and by distance, as long as prices are shown.
        assertEquals(2, tabs.getChildCount());
        ListView byPrice = page(pager, 0);
        // Only the first six rows are pinned, and the cheapest station leads.
        assertEquals(Arrays.asList("CLASSIC", "AVIA", "bft", "JET", "TAMOIL", "HEM"), rows(byPrice).subList(0, 6));
        assertEquals("1.579 EUR/L", price(byPrice, 0));

        tabs.getChildAt(1).performClick();
        TestApp.idle();
        ListView byDistance = page(pager, 1);
        List<String> rows = rows(byDistance);
        // Six rows here, against eight in the price-less list below: with prices shown, the
        // stations without a current price stay out of this list.
        assertEquals(Arrays.asList("JET", "HEM", "AVIA", "bft", "TAMOIL", "CLASSIC"), rows);

        // pull to refresh: prices loaded anew, here net ones
        SettingsManager.getInstance().setPriceDisplay(SettingsManager.PriceDisplay.NET);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) byDistance.getParent();
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // 1.609 / 1.19 ≈ 1.3521, shown with three decimals as 1.352; the poll ends once the
        // reloaded price is in the row.
        TestApp.idleUntil(() -> price(byDistance, 0).equals("1.352 EUR/L")); // JET: 1.609 without 19 % VAT
        // The spinner is off once the new prices are shown.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void fuelListWithoutPrices() {
        Activity activity = TestApp.launch();
        // Set before opening, so the list is built without prices.
        SettingsManager.getInstance().setShowPrices(false);
        Fragment pager = openList(activity);
        assertEquals(1, tabs(pager).getChildCount());
        ListView list = page(pager, 0);
        List<String> names = rows(list);
        // String order puts upper-case letters before lower-case ones, so the lower-case name
        // sorts last.
        names.sort(null);
        // all stations within the radius, also those without a price (STAR: only an outdated one, Q1: none)
        assertEquals(Arrays.asList("AVIA", "CLASSIC", "HEM", "JET", "Q1", "STAR", "TAMOIL", "bft"), names);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.item_station_list_price_layout).getVisibility());
        }
        // Pull to refresh is switched off when prices are hidden.
        assertFalse(((SwipeRefreshLayout) list.getParent()).isEnabled());
    }

    @Test
    public void fuelListWithoutPricesWhenTheAnsweredPricesAreEmpty() throws InterruptedException {
        Activity activity = TestApp.launch();
        // list mode, a fuel no station in the radius sells: the filter's submit opens the list while prices load
        SettingsManager.getInstance().setDisplayType(SettingsManager.DisplayType.LIST);
        SettingsManager.getInstance().setFuelType("natural gas (cng,lng)");
        // notifyListeners makes the app react as it does to a submitted filter.
        FilterManager.getInstance().notifyListeners();
        // Sleeping without running the main looper lets background work go on, while anything it
        // posts waits in the queue.
        Thread.sleep(200);
        // the list is made and laid out before the prices' answer reaches the main thread, as on a device
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        Fragment pager = content(activity);
        // An exact 480 by 800 measure lays out the list as a screen would.
        pager.getView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        TestApp.idle();
        assertEquals(1, tabs(pager).getChildCount());
        ViewPager pages = pager.getView().findViewById(R.id.list_pager_viewpager);
        assertEquals(1, pages.getChildCount());
        // All eight stations in the radius, as in the price-less list.
        assertEquals(8, rows((ListView) pages.getChildAt(0).findViewById(R.id.list)).size());
    }

    @Test
    public void serviceAndWashListsWithDistances() {
        Activity activity = TestApp.launch();
        ListView services = openMapList(activity, MenuEntries.Entry.SERVICE_STATION);
        // S304 lies outside the radius of 10 km; the app keeps the stations in the order it stored them
        assertEquals(Arrays.asList("Euromaster 5.7 km", "Reifen- 5.7 km", "Scheibendoktor 5.1 km"), rowsWithDistance(services));

        // indexOf finds the row by its first title word, and the click opens that station's
        // detail.
        services.performItemClick(null, rows(services).indexOf("Reifen-"), 0);
        TestApp.idle();
        View detail = content(activity).getView();
        // Two brands give two labels, at index 0 and 1.
        assertEquals("Euromaster", text(detail, R.id.item_station_detail_brand_label0));
        assertEquals("Scheibendoktor", text(detail, R.id.item_station_detail_brand_label1));
        assertEquals("Car tyre repair", text(detail, R.id.item_station_detail_service_label0));
        assertEquals(R.drawable.icon_feature_tyre_repair_cars, shadowOf(((ImageView) detail.findViewById(
                R.id.item_station_detail_service_icon0)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, detail.findViewById(R.id.station_detail_prices_layout).getVisibility());

        // Opening the wash map from the menu replaces the service screen in the content frame.
        ListView washes = openMapList(activity, MenuEntries.Entry.WASH_STATION);
        assertEquals(Arrays.asList("CLEANCAR 3.3 km", "CLEANLINE 9.0 km", "MR.WASH 1.6 km"), rowsWithDistance(washes));
    }

    /** Opens the map of a station type from the menu, then its list with the action bar's list button. */
    private static ListView openMapList(Activity activity, MenuEntries.Entry entry) {
        // The entry is found at its enum ordinal, so the menu's children must be in enum order.
        menuEntry(activity, entry).performClick();
        TestApp.idle();
        activity.findViewById(R.id.action_bar_list_button).performClick();
        TestApp.idle();
        // These lists are a single ListView, not a pager of pages.
        return (ListView) content(activity).getView().findViewById(R.id.list);
    }

    private static List<String> rowsWithDistance(ListView list) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // A fresh row per index supplies the distance appended to the name.
            rows.set(i, rows.get(i) + " " + text(list.getAdapter().getView(i, null, list), R.id.item_station_list_distance));
        }
        rows.sort(null);
        return rows;
    }

    static Fragment openList(Activity activity) {
        activity.findViewById(R.id.action_bar_list_button).performClick();
        TestApp.idle();
        return content(activity);
    }

    private static ViewGroup tabs(Fragment pager) {
        // The tab views are the children of the tab strip's first child, not of the strip itself.
        return (ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.list_pager_tabs)).getChildAt(0);
    }

    static ListView page(Fragment pager, int position) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; a page not
        // yet made gives null and so a NullPointerException below.
        Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.list_pager_viewpager + ":" + position);
        return (ListView) page.getView().findViewById(R.id.list);
    }

    /** The first word of each row's title (the station's brand name). */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The split only cuts at spaces, so a first word ending in a hyphen keeps it.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.item_station_list_title).split(" ")[0]);
        }
        return names;
    }

    static String price(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The two price texts are joined without a space, then the unit after one, giving e.g.
        // 1.579 EUR/L.
        return text(row, R.id.view_price_price) + text(row, R.id.view_price_digit) + " " + text(row, R.id.item_station_list_unit);
    }

    /** A finger pulling the list down. */
    private static void pull(SwipeRefreshLayout view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Twenty moves of 30 px, from y 30 to 600, drag the list far down before the release.
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // Lifting at y 600 ends the gesture, after which isRefreshing reports true.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 600, 0));
        // the spinner's animation calls the listener at its end on a drawn frame; Robolectric draws none
        try {
            // mListener is the layout's private listener field; if it has another name, the test
            // fails with the AssertionError below.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
