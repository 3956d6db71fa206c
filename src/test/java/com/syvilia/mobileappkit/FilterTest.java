/*
 * Drives the filter screen, the search history and favourite searches through the UI under
 * Robolectric. The tests check the map's radius circle, the stations in the current radius, and
 * what DataManager and FilterManager store. start resets the SettingsManager and FilterManager
 * singletons and StateManager, but not DataManager, so calling it again within a test acts as an
 * app restart that keeps stored searches and favourites. The helpers tap views or rows and then
 * idle the main looper, so each step's effects are in place before the next assertion. search and
 * circleAt also poll until geocoding or drawing has finished.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.content;
import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static com.syvilia.mobileappkit.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogAdapter;
import com.syvilia.mobileappkit.fragments.filter.FilterFragment;
import com.syvilia.mobileappkit.fragments.filter.SaveFilterFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The filter screen, reached by the map's filter button, and the favourite searches (the map's star). */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void choicesAndAPlaceNarrowTheMapAndEnterTheHistory() {
        FragmentActivity activity = start();
        MapFragment map = (MapFragment) content(activity);
        View filter = openFilter(activity);
        tap(filter.findViewById(R.id.filter_radius));
        // Row 1 of the radius dialog is 20000 metres. It appears as "20 km" here and later as the
        // circle radius of 20000.
        tapRow(dialogList(activity, "SelectionDialogFragment"), 1);
        assertEquals("20 km", text(filter, R.id.filter_chosen_radius));
        choose(activity, filter, R.id.filter_brands, "avia", "bft", "classic");
        choose(activity, filter, R.id.filter_fuel_types, "lorry diesel");
        choose(activity, filter, R.id.filter_fuelstation_type, "motorway nearby station");
        choose(activity, filter, R.id.filter_services, "truck diesel");
        // The brand summary gives the number of chosen tags, three here, instead of naming them.
        assertEquals("3 chosen", text(filter, R.id.filter_chosen_brand));

        search(filter, "Berlin");
        assertTrue(content(activity) instanceof MapFragment);
        // circleAt waits until the circle is centred on Berlin's geocoded latitude, 52.517.
        Circle circle = circleAt(map, 52.517);
        assertEquals(20000, circle.getRadius(), 0);
        assertEquals(13.389, circle.getCenter().longitude, 0.001);
        // The TreeSet sorts the ids, so the string comparison does not depend on the order
        // DataManager returns.
        TreeSet<String> shown = new TreeSet<>();
        for (Station station : DataManager.getInstance().getStationsInCurrentRadius()) {
            shown.add(station.getStationId());
        }
        assertEquals("[F105_0, F108_0]", shown.toString());

        // Focusing the query field is what shows the search layout with its history list.
        filter = openFilter(activity);
        ((EditText) filter.findViewById(R.id.filter_query)).requestFocus();
        ListView history = filter.findViewById(R.id.filter_search_history);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_search_layout).getVisibility());
        // Position 0 of the history list is the current-position header, so the latest search,
        // Berlin, is at position 1.
        assertEquals("Berlin", ((Search) history.getAdapter().getItem(1)).getName());
    }

    @Test
    public void severalPlacesOfferAChoiceAndNoPlaceANotice() {
        FragmentActivity activity = start();
        View filter = openFilter(activity);
        search(filter, "frankfurt");
        ListView choice = dialogList(activity, "SelectionDialogFragment");
        assertEquals(2, choice.getAdapter().getCount());
        assertEquals("Frankfurt (Oder), Brandenburg, Deutschland", text(row(choice, 1), R.id.item_selection_label));
        tapRow(choice, 1);
        assertTrue(content(activity) instanceof MapFragment);
        FilterEx current = FilterManager.getInstance().getFilter(StationType.FUEL_STATION);
        // Choosing row 1, Frankfurt (Oder), puts the filter at latitude 52.341.
        assertEquals(52.341, current.getLatitude(), 0.001);

        filter = openFilter(activity);
        search(filter, "Atlantis");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.filter_no_loc_found), shadowOf(notice).getMessage().toString());
        tap(notice.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(content(activity) instanceof MapFragment);
        // This checks the same FilterEx object as before, which still holds Frankfurt (Oder)'s
        // latitude after the failed search.
        assertEquals(52.341, current.getLatitude(), 0.001);
    }

    @Test
    public void currentPositionAndHistoryEntriesAreSearchedAtTheirPlaces() {
        FragmentActivity activity = start();
        // The faked last known GPS location, 52.53 and 13.345, is what the current-position entry
        // searches at.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.53);
        here.setLongitude(13.345);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        String currentPosition = activity.getString(R.string.filter_current_postion);
        search(openFilter(activity), "Berlin");
        View filter = openFilter(activity);
        filter.findViewById(R.id.filter_query).requestFocus();
        ListView history = filter.findViewById(R.id.filter_search_history);
        // View 0 of the HeaderViewListAdapter is the current-position header. Tapping it puts its
        // label into the query field.
        tap(((HeaderViewListAdapter) history.getAdapter()).getView(0, null, history));
        assertEquals(currentPosition, text(filter, R.id.filter_query));
        tap(filter.findViewById(R.id.filter_submit));
        assertTrue(content(activity) instanceof MapFragment);
        assertEquals(13.345, circleAt(content(activity), 52.53).getCenter().longitude, 1e-6);
        // the search is named after the current position; Berlin's entry keeps Berlin's place
        assertEquals(currentPosition, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLocationName());
        // Saving the search history finishes later, so the wait ends once both the Berlin and the
        // current-position entries are stored.
        TestApp.idleUntil(() -> DataManager.getInstance().getLocationSearch(activity, StationType.FUEL_STATION).size() == 2);
        assertEquals(52.517, DataManager.getInstance().getLocationSearch(activity, StationType.FUEL_STATION)
                .get(historyIndex(activity, "Berlin")).getLatitude(), 0.001);

        // an entry of the history is searched at its stored place, not geocoded anew
        search(openFilter(activity), "Hamburg");
        filter = openFilter(activity);
        filter.findViewById(R.id.filter_query).requestFocus();
        history = filter.findViewById(R.id.filter_search_history);
        // Adding 1 skips the header, which occupies list position 0 ahead of the stored history.
        tapRow(history, 1 + historyIndex(activity, currentPosition));
        tap(filter.findViewById(R.id.filter_submit));
        assertTrue(content(activity) instanceof MapFragment);
        // The latitude 52.53 is the stored place of the current-position entry, which shows that
        // the entry's name was not geocoded again.
        assertEquals(52.53, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatitude(), 1e-6);
    }

    @Test
    public void favouriteSearchRefusesAnEmptyAndATakenName() {
        FragmentActivity activity = start();
        View save = openSave(activity);
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        assertNotice(R.string.error_no_name);
        assertEquals(0, DataManager.getInstance().getFavoriteFilters(activity).size());
        ((EditText) save.findViewById(R.id.filter_name)).setText("Home");
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        assertTrue(content(activity) instanceof MapFragment);
        assertEquals("Home", DataManager.getInstance().getFavoriteFilters(activity).get(0).getName());
        assertEquals("Home", text(content(activity).getView(), R.id.map_favorite_name_view));

        tap(openFilter(activity).findViewById(R.id.filter_submit));
        save = openSave(activity);
        ((EditText) save.findViewById(R.id.filter_name)).setText("Home");
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        assertNotice(R.string.filter_error_duplicate_name);
        assertEquals(1, DataManager.getInstance().getFavoriteFilters(activity).size());
    }

    @Test
    public void defaultFavouriteSearchAppliesAtTheNextStartUntilRemoved() {
        FragmentActivity activity = start();
        search(openFilter(activity), "praha");
        View save = openSave(activity);
        assertEquals("praha", text(save, R.id.filter_name));
        tap(save.findViewById(R.id.filter_set_default_layout));
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));

        // This second start acts as a restart. DataManager's stored favourite survives it, while
        // the singletons do not.
        activity = start();
        FilterEx current = FilterManager.getInstance().getFilter(StationType.FUEL_STATION);
        assertTrue(current.getIsFavorite());
        assertEquals(50.087, current.getLatitude(), 0.001);
        assertEquals("praha", text(content(activity).getView(), R.id.map_favorite_name_view));

        tap(activity.findViewById(R.id.action_bar_star_button));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, DataManager.getInstance().getFavoriteFilters(activity).size());
        current = FilterManager.getInstance().getFilter(StationType.FUEL_STATION);
        assertFalse(current.getIsFavorite());
        assertEquals(FilterEx.DEFAULT_LAT, current.getLatitude(), 1e-9);

        start();
        assertFalse(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getIsFavorite());
    }

    @Test
    public void removingTheShownFavouriteSearchRedrawsTheMapWithTheResetFilter() {
        FragmentActivity activity = start();
        search(openFilter(activity), "praha");
        openSave(activity);
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        // Waiting for the circle at Prague first means the final circleAt has to see a redraw at
        // the default place.
        circleAt(content(activity), 50.087);
        tap(activity.findViewById(R.id.action_bar_star_button));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(FilterEx.DEFAULT_LON, circleAt(content(activity), FilterEx.DEFAULT_LAT).getCenter().longitude, 1e-6);
    }

    @Test
    public void favouriteSearchesAreListedRenamedDeletedAndApplied() {
        // Alpha and Zeta are stored directly through FilterManager. The list orders them by name,
        // Alpha before Zeta. In one edit, Zeta is renamed to Praha and Alpha is deleted. Tapping
        // Praha then applies it: its name appears on the map and the circle sits at its stored
        // place.
        FragmentActivity activity = start();
        FilterEx current = FilterManager.getInstance().getFilter(StationType.FUEL_STATION);
        // The coordinates are set on the current filter before each save, so Zeta gets the Prague
        // place and Alpha the default one. The final circle check relies on this.
        current.setLatitude(50.0875);
        current.setLongitude(14.4213);
        FilterManager.getInstance().saveCurrentFilter(activity, "Zeta", StationType.FUEL_STATION, null);
        current.setLatitude(FilterEx.DEFAULT_LAT);
        current.setLongitude(FilterEx.DEFAULT_LON);
        FilterManager.getInstance().saveCurrentFilter(activity, "Alpha", StationType.FUEL_STATION, null);

        tap(menuEntry(activity, MenuEntries.Entry.FAVOURITES));
        tap(content(activity).getView().findViewById(R.id.favorites_searches));
        ListView list = content(activity).getView().findViewById(R.id.list);
        assertEquals("Alpha", ((Filter) list.getAdapter().getItem(0)).getName());
        assertEquals("Zeta", ((Filter) list.getAdapter().getItem(1)).getName());

        tap(activity.findViewById(R.id.action_bar_list_button));
        ((EditText) row(list, 1).findViewById(R.id.item_favorite_label_edit)).setText("Praha");
        tap(row(list, 0).findViewById(R.id.item_favorite_icon));
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        assertEquals(1, DataManager.getInstance().getFavoriteFilters(activity).size());
        assertEquals("Praha", DataManager.getInstance().getFavoriteFilters(activity).get(0).getName());
        assertFalse(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getIsFavorite());

        tapRow(list, 0);
        assertTrue(content(activity) instanceof MapFragment);
        assertEquals("Praha", text(content(activity).getView(), R.id.map_favorite_name_view));
        assertEquals(14.4213, circleAt(content(activity), 50.0875).getCenter().longitude, 1e-6);
    }

    @Test
    public void editModeRenamesOnlyWhatTheUserTyped() {
        // Rebinding a row from Alpha to Beta without any typing must not rename anything or show a
        // notice. After an empty name is refused, an edit with no typing must not raise that
        // refusal again.
        FragmentActivity activity = start();
        FilterManager.getInstance().saveCurrentFilter(activity, "Alpha", StationType.FUEL_STATION, null);
        FilterManager.getInstance().saveCurrentFilter(activity, "Beta", StationType.FUEL_STATION, null);
        tap(menuEntry(activity, MenuEntries.Entry.FAVOURITES));
        tap(content(activity).getView().findViewById(R.id.favorites_searches));
        ListView list = content(activity).getView().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        // a row scrolled out of sight comes back bound to the other search
        tap(activity.findViewById(R.id.action_bar_list_button));
        // Passing Alpha's row as convertView for position 1 binds the same row view to Beta, the
        // way scrolling does.
        adapter.getView(1, adapter.getView(0, null, list), list);
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        // Finishing with nothing typed shows no new dialog, so the latest dialog is still the one
        // captured before editing.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Alpha", ((Filter) adapter.getItem(0)).getName());
        assertEquals("Beta", ((Filter) adapter.getItem(1)).getName());

        // a refused name is not refused again at the next edit
        tap(activity.findViewById(R.id.action_bar_list_button));
        ((EditText) row(list, 0).findViewById(R.id.item_favorite_label_edit)).setText("");
        // An empty name is refused with error_no_name.
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        assertNotice(R.string.error_no_name);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        tap(activity.findViewById(R.id.action_bar_list_button));
        tap(activity.findViewById(R.id.action_bar_layout_finishing_button));
        // Entering and leaving edit mode again without typing shows no new notice, and the stored
        // name is still "Alpha".
        assertSame(refused, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Alpha", DataManager.getInstance().getFilterById(activity, ((Filter) adapter.getItem(0)).getId()).getName());
    }

    /** The position of a place in the search history, the latest first. */
    private static int historyIndex(Context context, String name) {
        List<Search> searches = DataManager.getInstance().getLocationSearch(context, StationType.FUEL_STATION);
        for (int i = 0; i < searches.size(); i++) {
            if (searches.get(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no search " + name);
    }

    private static View openSave(FragmentActivity activity) {
        // The star on the map opens SaveFilterFragment, and its root view is returned for filling
        // in the name.
        tap(activity.findViewById(R.id.action_bar_star_button));
        assertTrue(content(activity) instanceof SaveFilterFragment);
        return content(activity).getView();
    }

    private static void assertNotice(int message) {
        // Compares the message of the latest alert with the given string resource, then dismisses
        // the alert before the test goes on.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(notice).getMessage().toString());
        notice.dismiss();
    }

    /** Starts the app as a new process does: its singletons fresh (they outlive a launch here), then the launcher. */
    static FragmentActivity start() {
        // A new SettingsManager is built through its non-public constructor and put into
        // ourInstance. FilterManager's ourInstance is set to null instead, so neither keeps state
        // from an earlier launch in the same JVM.
        try {
            Constructor<SettingsManager> fresh = SettingsManager.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            Field settings = SettingsManager.class.getDeclaredField("ourInstance");
            settings.setAccessible(true);
            settings.set(null, fresh.newInstance());
            Field filters = FilterManager.class.getDeclaredField("ourInstance");
            filters.setAccessible(true);
            filters.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Wraps the checked reflection exceptions, so start needs no throws clause and any
            // failure fails the test.
            throw new AssertionError(e);
        }
        StateManager.getInstance().destroy();
        return (FragmentActivity) TestApp.launch();
    }

    private static View openFilter(FragmentActivity activity) {
        tap(content(activity).getView().findViewById(R.id.map_button_filter));
        Fragment filter = content(activity);
        assertTrue(filter instanceof FilterFragment);
        return filter.getView();
    }

    private static void search(View filter, String place) {
        ((EditText) filter.findViewById(R.id.filter_query)).setText(place);
        tap(filter.findViewById(R.id.filter_submit));
        // The progress view is hidden once the search has finished. The extra idle then runs the
        // follow-up work that was posted, such as opening a dialog or returning to the map.
        TestApp.idleUntil(() -> filter.findViewById(R.id.filter_progress).getVisibility() == View.GONE);
        TestApp.idle();
    }

    private static void choose(FragmentActivity activity, View filter, int item, String... tags) {
        // Opens the dialog for the given filter item and taps every row whose tag is one of the
        // given tags. Tags with no matching row are ignored. It then submits the dialog, which
        // returns the choice to the filter screen.
        tap(filter.findViewById(item));
        ListView list = dialogList(activity, "FilterDialogFragment");
        FilterDialogAdapter adapter = (FilterDialogAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (Arrays.asList(tags).contains(adapter.getItem(i).getTag())) {
                tap(row(list, i));
            }
        }
        tap(activity.getSupportFragmentManager().findFragmentByTag("FilterDialogFragment").getView()
                .findViewById(R.id.filter_dialog_submit));
    }

    static ListView dialogList(FragmentActivity activity, String tag) {
        // Both SelectionDialogFragment and FilterDialogFragment are found by their tag and expose
        // their list under the same id, filter_dialog_list.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.filter_dialog_list);
    }

    static View row(ListView list, int position) {
        // Builds a fresh row without a convertView, so the row reflects the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        // The built row, its position and the adapter's id are passed, so the item click listener
        // receives real arguments. The looper is idled afterwards.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        TestApp.idle();
    }

    /** The map's radius circle once it is drawn around the given latitude. */
    private static Circle circleAt(Fragment fragment, double latitude) {
        GoogleMap map = TestApp.map((MapFragment) fragment);
        TestApp.idleUntil(() -> !map.getCircles().isEmpty()
                && Math.abs(map.getCircles().get(0).getCenter().latitude - latitude) < 0.001);
        return map.getCircles().get(0);
    }

    static void tap(View view) {
        // A hidden view fails the test instead of being clicked. performClick returns true only
        // when a click listener handled the click, so a view without a listener also fails.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.performClick());
        TestApp.idle();
    }
}
