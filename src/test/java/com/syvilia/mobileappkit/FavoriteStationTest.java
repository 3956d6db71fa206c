/*
 * Drives favourite fuel stations through the UI under Robolectric. Stations are marked as
 * favourites from the detail screen, which is opened from page 0 of the station list. The tests
 * then check the favourites screen, its edit mode, the history on the favourites overview, and
 * what DataManager has stored. The helpers rebuild rows through the adapter and wait with
 * TestApp.idle or idleUntil, because storing a favourite and loading its price finish some time
 * after the tap that starts them.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.content;
import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static com.syvilia.mobileappkit.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.managers.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourite stations, marked in the detail and listed in the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteStationTest {

    /**
     * Marks AVIA and then CLASSIC. Page 0 of the favourites is ordered by name (AVIA, CLASSIC),
     * and page 1 by the time each was marked, latest first (CLASSIC, AVIA).
     */
    @Test
    public void markListDeleteHistoryAndUnmark() {
        Activity activity = TestApp.launch();
        ListView byPrice = StationListTest.page(StationListTest.openList(activity), 0);
        markFavorite(activity, byPrice, 1); // AVIA
        // Going back returns to the station list, so the same byPrice ListView can be reused for
        // the second mark.
        activity.onBackPressed();
        TestApp.idle();
        markFavorite(activity, byPrice, 0); // CLASSIC, marked later

        // the favourites of fuel stations, by name and by date (the latest first)
        menuEntry(activity, MenuEntries.Entry.FAVOURITES).performClick();
        TestApp.idle();
        activity.findViewById(R.id.favorites_fuel_stations).performClick();
        TestApp.idle();
        ListView list = StationListTest.page(content(activity), 0);
        assertEquals(Arrays.asList("AVIA", "CLASSIC"), labels(list));
        assertEquals(Arrays.asList("CLASSIC", "AVIA"), labels(StationListTest.page(content(activity), 1)));
        // Prices are shown only once loading makes the price layout visible, so the text checks
        // that follow have to wait for it.
        TestApp.idleUntil(() -> row(list, 0).findViewById(R.id.item_favorite_price_layout).getVisibility() == View.VISIBLE);
        View avia = row(list, 0);
        assertEquals("1.589 EUR/L", text(avia, R.id.view_price_price) + text(avia, R.id.view_price_digit) + " "
                + text(avia, R.id.item_favorite_price_unit));

        // edit mode (the action bar's edit button), delete AVIA
        activity.findViewById(R.id.action_bar_list_button).performClick();
        // In edit mode the row icon deletes the station. The row comes from a fresh getView call,
        // so the tap reaches the adapter's current listener.
        row(list, 0).findViewById(R.id.item_favorite_icon).performClick();
        TestApp.idle();
        assertEquals(Arrays.asList("CLASSIC"), labels(list));
        assertEquals(1, DataManager.getInstance().getFavoriteStations(activity, StationType.FUEL_STATION).size());

        // a tap opens the detail and enters the station in the overview's history
        list.performItemClick(null, 0, 0);
        // Opening CLASSIC's detail adds it to the history, whose label joins the name and the
        // address.
        TestApp.idle();
        ListView history = activity.findViewById(R.id.favorites_history_list);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("CLASSIC Lichtenberg , Frankfurter Allee 250", text(row(history, 0), R.id.item_favorite_label));

        // unmark in the detail, after the question
        activity.findViewById(R.id.action_bar_star_button).performClick();
        // The star of a favourite asks for confirmation first. Confirming clears both the stored
        // favourite and its history entry, and the open history list updates to empty.
        TestApp.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(R.drawable.ico_fav_inactive, starIcon(activity));
        assertEquals(0, DataManager.getInstance().getAllFavoriteStations(activity).size());
        assertEquals(0, DataManager.getInstance().getFavHistory(activity).size());
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void listRowsAndAChangeInTheDetailKeepPricesOrderAndEmptying() {
        Activity activity = TestApp.launch();
        Station q1 = DataManager.getInstance().getStationById(activity, "F107", StationType.FUEL_STATION);
        DataManager.getInstance().markStationAsFavorite(activity, q1); // Q1 has no price
        TestApp.idleUntil(() -> DataManager.getInstance().getAllFavoriteStations(activity).size() == 1);
        ListView byPrice = StationListTest.page(StationListTest.openList(activity), 0);
        markFavorite(activity, byPrice, 1); // AVIA
        activity.onBackPressed();
        TestApp.idle();
        markFavorite(activity, byPrice, 0); // CLASSIC
        menuEntry(activity, MenuEntries.Entry.FAVOURITES).performClick();
        TestApp.idle();
        activity.findViewById(R.id.favorites_fuel_stations).performClick();
        TestApp.idle();
        ListView list = StationListTest.page(content(activity), 0);
        assertEquals(Arrays.asList("AVIA", "CLASSIC", "Q1"), labels(list));
        TestApp.idleUntil(() -> row(list, 0).findViewById(R.id.item_favorite_price_layout).getVisibility() == View.VISIBLE);

        // AVIA's row, showing a price, reused for Q1
        View q1Row = list.getAdapter().getView(2, row(list, 0), list);
        // getView was given AVIA's priced row as convertView. These checks prove that the adapter
        // hides the price layout and shows the icon again when it binds that row to Q1.
        assertEquals(View.GONE, q1Row.findViewById(R.id.item_favorite_price_layout).getVisibility());
        assertEquals(View.VISIBLE, q1Row.findViewById(R.id.item_favorite_icon).getVisibility());

        // CLASSIC unmarked in its detail: the list stays sorted and priced
        list.performItemClick(null, 1, 0);
        TestApp.idle();
        activity.findViewById(R.id.action_bar_star_button).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming the unmark, going back shows the list again, already without CLASSIC
        // and still in name order.
        activity.onBackPressed();
        TestApp.idle();
        assertEquals(Arrays.asList("AVIA", "Q1"), labels(list));
        TestApp.idleUntil(() -> row(list, 0).findViewById(R.id.item_favorite_price_layout).getVisibility() == View.VISIBLE);

        // emptied in edit mode, the list gives way to the overview
        activity.findViewById(R.id.action_bar_list_button).performClick();
        // Each delete shifts the next row up, so tapping row 0 twice removes AVIA and then Q1. The
        // empty list is then replaced by the FavoritesFragment overview.
        row(list, 0).findViewById(R.id.item_favorite_icon).performClick();
        row(list, 0).findViewById(R.id.item_favorite_icon).performClick();
        TestApp.idle();
        assertTrue(content(activity) instanceof FavoritesFragment);
    }

    /** Opens the detail of a list row and taps the star of the action bar. */
    private static void markFavorite(Activity activity, ListView list, int position) {
        // The star changes to active as soon as it is tapped, but storing the favourite finishes
        // later. The wait compares the count taken before the tap, so it ends once one more
        // favourite exists.
        list.performItemClick(null, position, 0);
        TestApp.idle();
        assertEquals(R.drawable.ico_fav_inactive, starIcon(activity));
        int count = DataManager.getInstance().getAllFavoriteStations(activity).size();
        activity.findViewById(R.id.action_bar_star_button).performClick();
        assertEquals(R.drawable.ico_fav_active, starIcon(activity));
        TestApp.idleUntil(() -> DataManager.getInstance().getAllFavoriteStations(activity).size() > count);
    }

    /**
     * Robolectric's drawable shadow reports the resource id the star's drawable was created from,
     * so the icon can be compared with R.drawable constants.
     */
    private static int starIcon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.action_bar_star_button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a new view without a convertView on each call. It reflects the adapter's current
     * data, but it is not the row drawn on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Keeps only the first word of each label, so "CLASSIC Lichtenberg , Frankfurter Allee 250"
     * becomes "CLASSIC".
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(text(row(list, i), R.id.item_favorite_label).split(" ")[0]);
        }
        return labels;
    }
}
