/*
 * Changes every setting on the settings screen, leaves it, starts the app again and checks that
 * each choice was kept. start, tap, tapRow and dialogList come from FilterTest. choose taps a
 * settings row and then picks a row from the selection dialog by position, and openSettings
 * reaches the screen from the menu. Because the display type is switched to the list, the second
 * start is expected to show the list fragment instead of the map.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.FilterTest.dialogList;
import static com.syvilia.mobileappkit.FilterTest.start;
import static com.syvilia.mobileappkit.FilterTest.tap;
import static com.syvilia.mobileappkit.FilterTest.tapRow;
import static com.syvilia.mobileappkit.TestApp.content;
import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static com.syvilia.mobileappkit.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;
import com.syvilia.mobileappkit.managers.FilterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen (menu entry), saved when it is left and loaded at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachSettingSurvivesARestart() {
        // start comes from FilterTest and returns the launched activity.
        FragmentActivity activity = start();
        View settings = openSettings(activity);
        // Positions count from 0, so 1 picks the second row; for the radius this ends as 20 km.
        choose(activity, settings, R.id.settings_search_radius, 1);
        choose(activity, settings, R.id.settings_display_type, 1);
        choose(activity, settings, R.id.settings_fuel_type, 1);
        // The tap turns prices off, as the unchecked box after the restart shows.
        tap(settings.findViewById(R.id.settings_show_prices));
        choose(activity, settings, R.id.settings_price_display, 1);
        tap(settings.findViewById(R.id.settings_local_currency));
        // Position 2 of the price-age list is expected to read 7.
        choose(activity, settings, R.id.settings_price_age, 2);
        choose(activity, settings, R.id.settings_sorting, 1);
        // Leaving for the fuel-station screen is the step that saves the settings.
        menu(activity, MenuEntries.Entry.FUEL_STATION);

        // A second start reads the saved settings back in.
        activity = start();
        // Display type List makes the start open the station list instead of the map.
        assertTrue(content(activity) instanceof FuelStationListFragment);
        // The saved radius also reaches the fuel filter, as 20000 m.
        assertEquals(20000, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getSearchRadius().intValue());
        settings = openSettings(activity);
        assertEquals("20 km", text(settings, R.id.settings_chosen_search_radius));
        assertEquals("List", text(settings, R.id.settings_chosen_display_type));
        assertEquals("Super", text(settings, R.id.settings_chosen_fuel_type));
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_chosen_show_prices)).isChecked());
        assertEquals("Net", text(settings, R.id.settings_chosen_price_display));
        assertTrue(((CheckBox) settings.findViewById(R.id.settings_chosen_local_currency)).isChecked());
        assertEquals("7", text(settings, R.id.settings_chosen_price_age));
        assertEquals("Distance", text(settings, R.id.settings_chosen_sorting));
    }

    private static View openSettings(FragmentActivity activity) {
        menu(activity, MenuEntries.Entry.SETTINGS);
        assertTrue(content(activity) instanceof SettingsFragment);
        return content(activity).getView();
    }

    private static void menu(FragmentActivity activity, MenuEntries.Entry entry) {
        tap(menuEntry(activity, entry));
    }

    /**
     * Opens the setting's selection dialog and taps the row at the given position.
     */
    private static void choose(FragmentActivity activity, View settings, int item, int position) {
        tap(settings.findViewById(item));
        // The dialog is found by the name SelectionDialogFragment, passed to FilterTest's
        // dialogList.
        tapRow(dialogList(activity, "SelectionDialogFragment"), position);
    }
}
