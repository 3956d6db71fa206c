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

/** Job 15: station feedback, sent as an e-mail with an HTML attachment. */
@RunWith(RobolectricTestRunner.class)
public class StationFeedbackTest {

    @Test
    public void feedbackMailWithCorrectionsPhotoAndAttachment() throws Exception {
        MainActivity activity = (MainActivity) TestApp.launch();
        // the map's location permission request, answered (denied) first as a user must: fragments get results in
        // the order of their requests
        ShadowActivity.PermissionsRequest location = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // no view of the app opens it (the detail hides its edit button): added as that button would
        activity.addFragmentToContent(StationEditFragment.newInstance("F101", StationType.FUEL_STATION));
        TestApp.idle();
        View view = content(activity).getView();
        ((EditText) view.findViewById(R.id.station_edit_brand)).setText("JET Ostbahnhof");
        ((EditText) view.findViewById(R.id.station_edit_street)).setText("Holzmarktstr. 14");
        ((EditText) view.findViewById(R.id.station_edit_comment)).setText("Pumpe 3 defekt");

        // services: the station's three are checked; add the snack bar
        view.findViewById(R.id.filter_services).performClick();
        TestApp.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG);
        ListView services = dialog.getView().findViewById(R.id.filter_dialog_list);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            if (((FilterDialogItem) services.getAdapter().getItem(i)).getTag().equals("snack bar")) {
                services.getAdapter().getView(i, null, services).performClick();
            }
        }
        dialog.getView().findViewById(R.id.filter_dialog_submit).performClick();
        TestApp.idle();
        assertEquals("4 chosen", TestApp.text(view, R.id.filter_chosen_services));

        // position: the map dragged to the right place
        StationDetailTest.map(content(activity)).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5131, 13.4212), 17));

        // photo: the picker's answer
        view.findViewById(R.id.station_iv_cam).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Uri.fromFile(new File(activity.getFilesDir(), "photo.jpg"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        TestApp.idle();

        view.findViewById(R.id.station_edit_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList("fuel-team@mobility.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(Locale.getDefault().getCountry() + "F101", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attachments.size());
        assertEquals(photo, attachments.get(0));
        String html = new String(Files.readAllBytes(new File(attachments.get(1).getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<td>Marke/Name</td>\n\t<td>JET Tankstelle Holzmarkt </td>\n\t<td>JET Ostbahnhof</td>"));
        assertTrue(html.contains("<td>Stra&#223;e</td>\n\t<td>Holzmarktstr. 12</td>\n\t<td>Holzmarktstr. 14</td>"));
        assertTrue(html.contains("<td>Position</td>\n\t<td>52.5125,13.42</td>\n\t<td>52.5131,13.4212</td>"));
        assertTrue(html.contains("<td>Services</td>\n\t<td>24h Service<br />Autow&#228;sche<br />Shop/Erfrischungen<br /></td>\n"
                + "\t<td>24h Service<br />Autow&#228;sche<br />Shop/Erfrischungen<br />Snackbar<br /></td>"));
        assertTrue(html.contains("<td>Kommentar</td>\n\t<td></td>\n\t<td>Pumpe 3 defekt</td>"));
    }
}
