/*
 * Drives MainActivity's side menu and back key under Robolectric. One test clicks each menu entry
 * in turn and checks the fragment class and the action-bar title. One toggles the torch entry and
 * reads the private camera field to confirm the camera is released when the activity is recreated.
 * One follows the charging entry's dialog to a store page, or to the partner activity once the
 * shadow package manager knows a launcher activity for that package. The last compares back from
 * an added screen with back at the root. The confirm helper checks the latest dialog's message,
 * taps its positive button and returns the next started intent.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.content;
import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.imprint.ImprintFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries.Entry;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.serviceline.ServiceLineFragment;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The menu opens each screen, switches the torch and offers the charging app; back at the root asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The partner package, used both in the store URI and as the package of the installed
     * component.
     */
    private static final String CHARGE_APP = "com.xitaso.plugsurfing.novofleet";

    @Test
    public void menuEntriesOpenTheirScreens() {
        Activity activity = TestApp.launch();
        // Each row holds an entry, the fragment class it must show and the action-bar title; the
        // fuel-station entry comes last and returns to the fuel map.
        Object[][] screens = {{Entry.SERVICE_STATION, MapFragment.class, "Service stations"},
                {Entry.WASH_STATION, MapFragment.class, "Car wash"}, {Entry.NEWS, NewsFragment.class, "News"},
                {Entry.SERVICE_LINES, ServiceLineFragment.class, "Service lines"},
                {Entry.FAVOURITES, FavoritesFragment.class, "Favourites"},
                {Entry.SETTINGS, SettingsFragment.class, "Settings"}, {Entry.IMPRINT, ImprintFragment.class, "Imprint"},
                {Entry.FUEL_STATION, MapFragment.class, "Fuel stations"}};
        for (Object[] screen : screens) {
            menuEntry(activity, (Entry) screen[0]).performClick();
            TestApp.idle();
            // Comparing Class objects requires the exact class, so a subclass would fail.
            assertEquals(screen[1], content(activity).getClass());
            assertEquals(screen[2], ((TextView) activity.findViewById(R.id.tv_action_bar_title)).getText().toString());
        }
    }

    @Test
    public void torchEntrySwitchesTheTorchIconAndTheCameraIsReleasedWithTheActivity() throws Exception {
        Activity activity = TestApp.launch();
        // The camera permission and the flash feature are set up before the first tap on the torch
        // entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The icon is looked up once; the same ImageView has its drawable swapped on each tap.
        ImageView icon = menuEntry(activity, Entry.TORCH).findViewById(R.id.item_menu_icon);
        menuEntry(activity, Entry.TORCH).performClick();
        // getCreatedFromResId shows which drawable resource the icon now shows: the active one
        // after the first tap, the passive one after the second.
        assertEquals(Entry.TORCH.getDrawableIdActive(), shadowOf(icon.getDrawable()).getCreatedFromResId());
        menuEntry(activity, Entry.TORCH).performClick();
        assertEquals(Entry.TORCH.getDrawableIdPassive(), shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the torch on when the activity is destroyed (as on turning the phone)
        menuEntry(activity, Entry.TORCH).performClick();
        // Reflection reaches the private mCamera field, so renaming it breaks this test.
        Field field = MainActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        // recreate destroys this activity; the camera held by the test belongs to the destroyed
        // instance.
        activity.recreate();
        TestApp.idle();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void chargeEntryOffersTheStorePageOrThePartnerApp() {
        Activity activity = TestApp.launch();
        menuEntry(activity, Entry.CHARGE).performClick();
        // With no partner app installed, the dialog leads to the store page for the package.
        assertEquals("market://details?id=" + CHARGE_APP, confirm(activity, R.string.charge_not_installed).getDataString());

        // the partner app installed
        ComponentName main = new ComponentName(CHARGE_APP, CHARGE_APP + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity together with a MAIN/LAUNCHER filter makes the package manager
        // report a launchable activity for the package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        menuEntry(activity, Entry.CHARGE).performClick();
        // With the app installed, the dialog starts its launcher activity instead.
        assertEquals(main, confirm(activity, R.string.charge_installed).getComponent());
    }

    @Test
    public void backAtTheRootAsksBeforeLeaving() {
        Activity activity = TestApp.launch();
        // back from an added screen returns to the map without asking
        activity.findViewById(R.id.action_bar_list_button).performClick();
        TestApp.idle();
        assertTrue(content(activity) instanceof FuelStationListPagerFragment);
        activity.onBackPressed();
        TestApp.idle();
        // No dialog at all, since Robolectric starts each test without one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(content(activity) instanceof MapFragment);

        // A second back, now at the root map, shows the exit dialog instead of popping.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_dialog_message), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and keeps the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The third back shows a new dialog, whose positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(activity.isFinishing());
    }

    /** Checks the dialog's message, taps its positive button and returns the activity it started. */
    private static Intent confirm(Activity activity, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the started intent is read.
        TestApp.idle();
        // Null if the positive button started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
