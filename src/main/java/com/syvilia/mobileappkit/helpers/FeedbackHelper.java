/*
 * Builds an HTML feedback file that compares a station's stored data with the user's edits, and
 * returns a file URI for it. getFeedback looks up the stored station by the old station's id and
 * type, then renders a page from createHead and createBody. It writes the page UTF-8 encoded to
 * feedback.html in the app's external files directory, replacing earlier content. It returns null
 * if writing fails.
 */
package com.syvilia.mobileappkit.helpers;

import android.content.Context;
import android.net.Uri;

import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.stationedit.StationEditFragment;
import com.syvilia.mobileappkit.managers.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FeedbackHelper {

    public static Uri getFeedback(final Context ctx, final Station oldStation, final Station newStation, final String comment) {
        // The copy from DataManager, not the passed oldStation, fills the current-data column.
        final Station current = DataManager.getInstance().getStationById(ctx, oldStation.getStationId(), StationType.getTypeById(oldStation.getType()));

        File feedbackFile = new File(ctx.getExternalFilesDir(null), "feedback.html");
        // Stays empty only if encoding fails, which would leave a zero-length file.
        byte[] html = new byte[0];
        try {
            html = createHTML(current, newStation, comment).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!feedbackFile.exists()) {
            feedbackFile.delete();
        }

        // try-with-resources closes the stream on both paths; FileOutputStream truncates an
        // existing file before writing.
        try (FileOutputStream fos = new FileOutputStream(feedbackFile)) {
            fos.write(html);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return Uri.fromFile(feedbackFile);
    }

    private String noNull(String field) {
        if (field == null) {
            return "";
        } else {
            return field;
        }
    }

    /**
     * Concatenates the opening html tag, the head with its inline styles and the body table.
     */
    private static String createHTML(final Station oldStation, final Station newStation, String comment) {
        String result = "<html>\n";

        result += createHead();
        result += createBody(oldStation, newStation, comment);
        result += "</html>";

        return result;
    }

    private static String createBody(final Station oldStation, final Station newStation, String comment) {

        StationType type = StationType.getTypeById(oldStation.getType());
        String result = "<body>\n\n";

        // One table: a header row, then one row per field holding the German label, the current
        // value and the changed value. The new position cell stays blank when the new latitude
        // equals StationEditFragment.POSITION_UNCHANGED; otherwise it shows "lat,lng". Values are
        // joined by string concatenation, so a null field appears as the text null.
        result += "<table>\n" +
                "<tr class=\"head\">\n" +
                "\t<td></td>\n" +
                "\t<td>Aktueller Datensatz</td>\n" +
                "\t<td>&#196;nderungen</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>Marke/Name</td>\n" +
                "\t<td>" + oldStation.getName() + "</td>\n" +
                "\t<td>" + newStation.getName() + "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>Stra&#223;e</td>\n" +
                "\t<td>" + oldStation.getStreet() + "</td>\n" +
                "\t<td>" + newStation.getStreet() + "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>Postleitzahl</td>\n" +
                "\t<td>" + oldStation.getZipCode() + "</td>\n" +
                "\t<td>" + newStation.getZipCode() + "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>Ort</td>\n" +
                "\t<td>" + oldStation.getCity() + "</td>\n" +
                "\t<td>" + newStation.getCity() + "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>Position</td>\n" +
                "\t<td>" + oldStation.getLatitude() + "," + oldStation.getLongitude() + "</td>\n" +
                "\t<td>" + ((newStation.getLatitude() == StationEditFragment.POSITION_UNCHANGED) ? "" : (newStation.getLatitude() + "," + newStation.getLongitude())) + "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>Services</td>\n" +
                "\t<td>" + oldStation.getServices() + "</td>\n" +
                "\t<td>" + newStation.getServices() + "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "\t<td>Kommentar</td>\n" +
                "\t<td></td>\n" +
                "\t<td>" + comment + "</td>\n" +
                "</tr>\n" +
                "</table>\n\n";

        result += "</body>";

        return result;
    }

    /**
     * Header cells and first-column labels are bold white on a fixed header colour. The !important
     * keeps header cells that colour even though the odd-row rule also matches the first row. Data
     * cells alternate two shades by row; the current-value column is black and the changes column
     * is red.
     */
    private static String createHead() {
        String result = "<head>\n" +
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n" +
                "<title></title>\n" +
                "\n" +
                "<style type=\"text/css\">\n" +
                "\n" +
                "*\n" +
                "{\n" +
                "\tfont-family: sans-serif;\n" +
                "\tfont-size: 12px;\n" +
                "}\n" +
                "\n" +
                "tr.head td, td:first-child\n" +
                "{\n" +
                "\tcolor: white;\n" +
                "\tfont-weight: bold;\n" +
                "\tbackground-color: #4B83B9 !important;\n" +
                "}\n" +
                "\n" +
                "td\n" +
                "{\n" +
                "\tmin-width: 150px;\n" +
                "\tbackground: blue;\n" +
                "\tpadding: 5px 8px;\n" +
                "}\n" +
                "\n" +
                "td:first-child\n" +
                "{\n" +
                "\tcolor: white;\n" +
                "}\n" +
                "\n" +
                "tr:nth-child(2n) td:nth-child(n+2)\n" +
                "{\n" +
                "\tbackground-color: #D3DFED;\n" +
                "}\n" +
                "\n" +
                "tr:nth-child(2n+1) td:nth-child(n+2)\n" +
                "{\n" +
                "\tbackground-color: #A6C0DB;\n" +
                "}\n" +
                "\n" +
                "tr:nth-child(n+2) td:nth-child(2)\n" +
                "{\n" +
                "\tcolor: black;\n" +
                "}\n" +
                "\n" +
                "tr:nth-child(n+2) td:nth-child(3)\n" +
                "{\n" +
                "\tcolor: #e33;\n" +
                "}\n" +
                "\n" +
                "</style>\n" +
                "</head>";

        return result;
    }
}
