/*
 * Starts the app through TestApp.launch, then prints the launched activity's class name, the
 * action bar title, and the visible texts of the menu. It then finds the map fragment in the
 * content container that matches the activity type and prints each marker's title and position.
 */
package com.syvilia.mobileappkit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.fragments.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): not a test. Starts the app under Robolectric as Android does, with the replacement
 * server, lets the first station sync finish and prints what the screen shows. -Dtablet=true starts it on a
 * tablet (the sw600dp qualifier).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        if (Boolean.getBoolean("tablet")) {
            // The sw800dp qualifier is at least sw600dp, so the tablet resources and layouts are
            // chosen.
            RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        }
        Activity activity = TestApp.launch();
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println("action bar: " + ((TextView) activity.findViewById(R.id.tv_action_bar_title)).getText());
        System.out.println("menu:");
        printTexts(activity.findViewById(R.id.menu_entries));
        // A TabletActivity hosts the map in its right-hand container, while the standard layout
        // uses its single content container.
        MapFragment map = (MapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(activity instanceof TabletActivity ? R.id.activity_right_content : R.id.activity_standard_content);
        System.out.println("map markers:");
        // Markers without a title are printed as "(cluster)".
        for (Marker marker : TestApp.map(map).getMarkers()) {
            System.out.println("  " + (marker.getTitle() == null ? "(cluster)" : marker.getTitle()) + " at "
                    + marker.getPosition().latitude + ", " + marker.getPosition().longitude);
        }
    }

    private static void printTexts(View view) {
        // Walks the view tree depth first. A visible, non-empty TextView is printed without
        // descending into it. Any ViewGroup is descended into even when it is hidden, so only the
        // visibility of the TextViews themselves filters the output.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
