/*
 * Drives the running MainActivity under Robolectric to three information screens and checks what
 * each one shows. Each test launches the app with TestApp.launch. It then opens a screen either by
 * clicking its menu entry or by pushing a fragment straight into the content frame, and idles the
 * main looper before it reads any view. The service-line test also taps the emergency row and
 * takes the next started intent from the shadow application to check the dial request.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.tutorial.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The service lines, the imprint and the tutorial page, each reached from the running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void serviceLineShowsEmergencyNumberAndDialsItOnTap() {
        Activity activity = TestApp.launch();
        menuEntry(activity, MenuEntries.Entry.SERVICE_LINES).performClick();
        // The fragment transaction started by the click only runs once the main looper is idled;
        // before that, the views below would belong to the previous screen.
        TestApp.idle();
        assertEquals("Emergency service line", text(activity, R.id.service_line_emergency_text));
        assertEquals("+49 30 7654321", text(activity, R.id.service_line_emergency_number));

        activity.findViewById(R.id.service_line_emergency).performClick();
        // getNextStartedActivity takes the intent the row's click started, so it is null if the
        // tap started nothing.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The data is the shown number with a tel: prefix, spaces kept as they are.
        assertEquals("tel:+49 30 7654321", dial.getDataString());
    }

    @Test
    public void imprintShowsTitleAndText() {
        Activity activity = TestApp.launch();
        menuEntry(activity, MenuEntries.Entry.IMPRINT).performClick();
        TestApp.idle();
        assertEquals("Imprint", text(activity, R.id.tv_action_bar_title));
        // Compares with the string resource rather than a literal, so the test follows text edits,
        // while the next line pins only its opening words.
        assertEquals(activity.getString(R.string.imprint_text), text(activity, R.id.imprint_text));
        assertTrue(text(activity, R.id.imprint_text).startsWith("DKV Stations"));
    }

    /** Nothing in the app opens the tutorial: its page is built by newInstance and shown in the content frame. */
    @Test
    @Config(qualifiers = "de")
    public void tutorialPageShowsImageOfPageForPhoneAndLanguage() {
        // The cast is needed because pushFragmentToContent belongs to MainActivity.
        MainActivity activity = (MainActivity) TestApp.launch();
        // Page index 2 is expected to show the image numbered 3, in the variant picked by the de
        // qualifier from @Config.
        activity.pushFragmentToContent(new TutorialFragment().newInstance(2));
        TestApp.idle();
        ImageView image = activity.findViewById(R.id.tutorialImage);
        // The image is set later, after the idle, so the test polls until the drawable is a
        // BitmapDrawable; the cast on the next line relies on this wait.
        TestApp.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // Robolectric's shadow bitmap records in its description the resource it was decoded from;
        // the description is also the failure message.
        String description = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
        assertTrue(description, description.contains("drawable/tutorial_3_de"));
    }

    /**
     * Reads a TextView's text by id; an id missing from the current layout ends in a
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
