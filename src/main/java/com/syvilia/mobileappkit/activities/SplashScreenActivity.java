/*
 * Shows a splash layout for one second while it starts app-wide setup: settings, filter and
 * resource managers, a last-known-location lookup whose result goes to MapFragment, a news refresh
 * and DataLoadingService. A delayed runnable then opens MainActivity or TabletActivity, chosen by
 * the screen_type resource, and finishes the splash. Leaving the screen before the delay cancels
 * the runnable and finishes too.
 */
package com.syvilia.mobileappkit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.syvilia.mobileappkit.DataLoadingService;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.helpers.LocationHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.Set;

public class SplashScreenActivity extends Activity {

    public static final String PHONE = "phone";

    private static final int SPLASH_DELAY_TIME = 1000;
    private static final String LAST_UPDATE = "LAST_UPDATE";

    private Handler mHandler = new Handler();
    private Set<String> mFuelStationTypeArray;
    private Set<String> mFuelServiceArray;
    private Set<String> mServiceArray;
    private long now;
    private String[] mKnownBrands;

    /**
     * Uses the same screen_type string as the orientation lock in onCreate to choose the next
     * activity.
     */
    private Runnable mAppStartRunnable = new Runnable() {

        public void run() {
            if (getString(R.string.screen_type).equals(PHONE)) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), TabletActivity.class));
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        if (getString(R.string.screen_type).equals(PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        SettingsManager.getInstance().init(this);
        SettingsManager.getInstance().load();

        if (FilterManager.isInitializationNecessary()) {
            FilterManager.init(this);
        }

        if (ResourceHelper.isInitializationNecessary()) {
            ResourceHelper.init(this);
        }

        // The location arrives through a callback and is stored as MapFragment's current position.
        LocationHelper.getLastKnownLocationAsync(SplashScreenActivity.this.getApplication(), new LocationHelper.LocationReady() {

            @Override
            public void obtainLocation(Location location) {
                MapFragment.setCurrentPosition(location);
            }
        });

        NewsManager.getInstance().updateNews(this);

        startService(new Intent(getApplicationContext(), DataLoadingService.class));
        startMainDelayed();
    }

    @Override
    protected void onPause() {

        // The callback is removed before finishing, so pausing during the delay closes the splash
        // without opening the main screen.
        mHandler.removeCallbacks(mAppStartRunnable);
        super.onPause();
        finish();

    }

    private void startMainDelayed() {
        mHandler.postDelayed(mAppStartRunnable, SPLASH_DELAY_TIME);
    }

}
