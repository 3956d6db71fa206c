/*
 * Fills the station feedback screen, changes its services through the filter dialog, moves its map
 * and feeds it a picked photo. It then presses send and inspects the mail intent wrapped in the
 * started chooser, and the HTML file attached to it. Each HTML row checked pairs a label, the
 * stored value and the edited value in three cells. open adds the screen and returns its view,
 * toggleService clicks a service by tag in the dialog and submits it, send expects the HTML as the
 * only attachment, and read loads a file URI's path as UTF-8 text.
 */
package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogItem;
import com.syvilia.mobileappkit.fragments.stationedit.StationEditFragment;
import com.syvilia.mobileappkit.managers.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Station feedback, sent as an e-mail with an HTML attachment. */
@RunWith(RobolectricTestRunner.class)
public class StationFeedbackTest {

    @Test
    public void feedbackMailWithCorrectionsPhotoAndAttachment() throws Exception {
        MainActivity activity = (MainActivity) TestApp.launch();
        // the map's location permission request, answered (denied) first as a user must: fragments get results in
        // the order of their requests
        ShadowActivity.PermissionsRequest location = shadowOf(activity).getLastRequestedPermission();
        // The answer reuses the request code and permissions the activity asked with, so it
        // reaches the request that is waiting for it.
        activity.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // no view of the app opens it (the detail hides its edit button): added as that button would
        activity.addFragmentToContent(StationEditFragment.newInstance("F101", StationType.FUEL_STATION));
        // Idling lets the added fragment's transaction run and its station load before its views
        // are used.
        TestApp.idle();
        View view = content(activity).getView();
        ((EditText) view.findViewById(R.id.station_edit_brand)).setText("JET Ostbahnhof");
        ((EditText) view.findViewById(R.id.station_edit_street)).setText("Holzmarktstr. 14");
        ((EditText) view.findViewById(R.id.station_edit_comment)).setText("Pumpe 3 defekt");

        // services: the station's three are checked; add the snack bar
        toggleService(activity, view, "snack bar");
        // Four: the three services stored for F101 plus the added snack bar.
        assertEquals("4 chosen", TestApp.text(view, R.id.filter_chosen_services));

        // position: the map dragged to the right place
        StationDetailTest.map(content(activity)).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5131, 13.4212), 17));

        // photo: the picker's answer
        view.findViewById(R.id.station_iv_cam).performClick();
        // The photo button starts its picker for a result, and Robolectric records that start.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser; the GET_CONTENT request it offers sits in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Uri.fromFile(new File(activity.getFilesDir(), "photo.jpg"));
        // receiveResult hands the picked URI back to the activity as the answer to the recorded
        // picker start.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        TestApp.idle();

        view.findViewById(R.id.station_edit_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser again; the mail itself is its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList("fuel-team@mobility.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // The subject is the default locale's country code followed by the station id, e.g. a US
        // locale and F101 give USF101.
        assertEquals(Locale.getDefault().getCountry() + "F101", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attachments.size());
        assertEquals(photo, attachments.get(0));
        String html = read(attachments.get(1));
        // Cells are split by newline and tab, and the stored name keeps its trailing space.
        assertTrue(html.contains("<td>Marke/Name</td>\n\t<td>JET Tankstelle Holzmarkt </td>\n\t<td>JET Ostbahnhof</td>"));
        // Non-ASCII letters are written as numeric character references, 223 being ß.
        assertTrue(html.contains("<td>Stra&#223;e</td>\n\t<td>Holzmarktstr. 12</td>\n\t<td>Holzmarktstr. 14</td>"));
        // The new position is the target the camera was moved to above, so the report reads the
        // map's centre.
        assertTrue(html.contains("<td>Position</td>\n\t<td>52.5125,13.42</td>\n\t<td>52.5131,13.4212</td>"));
        // Each service ends in a break, the last one too, and the new column adds the snack bar at
        // its end.
        assertTrue(html.contains("<td>Services</td>\n\t<td>24h Service<br />Autow&#228;sche<br />Shop/Erfrischungen<br /></td>\n"
                + "\t<td>24h Service<br />Autow&#228;sche<br />Shop/Erfrischungen<br />Snackbar<br /></td>"));
        assertTrue(html.contains("<td>Kommentar</td>\n\t<td></td>\n\t<td>Pumpe 3 defekt</td>"));
    }

    @Test
    public void feedbackReportsADeselectedService() throws Exception {
        MainActivity activity = (MainActivity) TestApp.launch();
        View view = open(activity, "F101", StationType.FUEL_STATION);
        toggleService(activity, view, "car wash");
        assertEquals("2 chosen", TestApp.text(view, R.id.filter_chosen_services));
        assertTrue(send(activity, view).contains("<td>Services</td>\n\t<td>24h Service<br />Autow&#228;sche<br />Shop/Erfrischungen<br /></td>\n"
                + "\t<td>24h Service<br />Shop/Erfrischungen<br /></td>"));
    }

    @Test
    public void feedbackWithoutPhotoForStationsWithoutListedServices() throws Exception {
        MainActivity activity = (MainActivity) TestApp.launch();
        // a wash station with a shop, which its screen does not list
        View view = open(activity, "W402", StationType.WASH_STATION);
        ((EditText) view.findViewById(R.id.station_edit_comment)).setText("Tor klemmt");
        // The stored cell names only car wash and the edited cell stays empty.
        assertTrue(send(activity, view).contains("<td>Services</td>\n\t<td>Autow&#228;sche</td>\n\t<td></td>"));

        // a station without services (none stored)
        Station jet = DataManager.getInstance().getStationById(activity, "F101", StationType.FUEL_STATION);
        // Clearing the services and writing the row back makes the next screen load a station
        // whose services are null.
        jet.setServices(null);
        ((DKVApplication) activity.getApplication()).getDaoSession().getStationDao().update(jet);
        view = open(activity, "F101", StationType.FUEL_STATION);
        ((EditText) view.findViewById(R.id.station_edit_comment)).setText("Pumpe 3 defekt");
        // With null services both cells are empty and the send still completes.
        assertTrue(send(activity, view).contains("<td>Services</td>\n\t<td></td>\n\t<td></td>"));
    }

    /** Adds the feedback screen as the detail's edit button would. */
    private static View open(MainActivity activity, String stationId, StationType type) {
        activity.addFragmentToContent(StationEditFragment.newInstance(stationId, type));
        TestApp.idle();
        // content now returns the added screen, the last fragment put in the content frame.
        return content(activity).getView();
    }

    private static void toggleService(MainActivity activity, View view, String tag) {
        view.findViewById(R.id.filter_services).performClick();
        TestApp.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG);
        ListView services = dialog.getView().findViewById(R.id.filter_dialog_list);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            // Tags are the stored service names, e.g. snack bar or car wash; an unknown tag clicks
            // nothing and changes no choice.
            if (((FilterDialogItem) services.getAdapter().getItem(i)).getTag().equals(tag)) {
                // The row is made by the adapter rather than taken from the list's children, so
                // the click reaches the handler the adapter set on it, with no layout pass needed.
                services.getAdapter().getView(i, null, services).performClick();
            }
        }
        // Submitting applies the toggled choice to the screen, and the idle lets it update the
        // chosen count.
        dialog.getView().findViewById(R.id.filter_dialog_submit).performClick();
        TestApp.idle();
    }

    /** Sends without a photo: the mail's only attachment is the HTML, returned. */
    private static String send(MainActivity activity, View view) throws Exception {
        view.findViewById(R.id.station_edit_send).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one attachment, because no photo was picked.
        assertEquals(1, attachments.size());
        return read(attachments.get(0));
    }

    private static String read(Uri file) throws Exception {
        // getPath turns the file URI into a filesystem path, and the bytes are decoded as UTF-8.
        return new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8);
    }
}
