/*
 * Launches the app under Robolectric through TestApp.launch and checks which activity the launcher
 * ends on and which fragments fill its content frames. It does this once with the default phone
 * configuration and once with a large landscape one, and content reads the fragment held in a
 * given frame.
 */
package com.syvilia.mobileappkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher opens the phone's MainActivity, or the TabletActivity on a tablet, with the fuel map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void phoneStartReachesMainActivityWithFuelMap() {
        // TestApp.launch waits for the first sync's broadcast and the launcher's delay, so the
        // returned activity already shows its start fragments.
        Activity activity = TestApp.launch();
        assertEquals(MainActivity.class, activity.getClass());
        assertEquals("Fuel stations", ((TextView) activity.findViewById(R.id.tv_action_bar_title)).getText().toString());
        assertTrue(content(activity, R.id.activity_standard_content) instanceof MapFragment);
    }

    /**
     * The qualifiers give a smallest width of 800 dp in landscape, and with them the launcher ends
     * on the tablet activity instead of the phone one.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletStartReachesTabletActivityWithListAndMap() {
        Activity activity = TestApp.launch();
        assertEquals(TabletActivity.class, activity.getClass());
        assertTrue(content(activity, R.id.activity_standard_content) instanceof FuelStationListPagerFragment);
        assertTrue(content(activity, R.id.activity_right_content) instanceof MapFragment);
    }

    private static Fragment content(Activity activity, int id) {
        // findFragmentById yields null for an empty frame, and null instanceof anything is false,
        // so a missing fragment ends as a failed assertion rather than an exception.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }
}
