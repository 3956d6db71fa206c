/*
 * Offers a dialog that either launches a fixed external charging app, when the device can start
 * it, or opens that app's store page. It also maps a brand name to its index in the brands string
 * array.
 */
package com.syvilia.mobileappkit.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvilia.mobileappkit.R;

import java.util.List;

public class FlavorHelper {
    public static final String TAG = FlavorHelper.class.getSimpleName();

    /**
     * With a launch intent, the dialog uses the installed text and starts the app; without one, it
     * opens the store details URI. If a launch intent exists but no activity resolves it, no
     * dialog appears.
     */
    public static void startCharge(final Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage("com.xitaso.plugsurfing.novofleet");
        if (null != appStartIntent) {
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(appStartIntent, 0);

            if (resolveInfoList != null && resolveInfoList.size() != 0) {
                showDialog(activity, appStartIntent, activity.getString(R.string.charge_installed));
            }
        } else {
            showDialog(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.xitaso.plugsurfing.novofleet")),
                    activity.getString(R.string.charge_not_installed));
        }
    }

    /**
     * Continue starts the given intent from the activity; Cancel only dismisses the dialog.
     */
    private static void showDialog(final Activity activity, final Intent intent, final String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Case-insensitive match that returns the array index of the first equal entry, not a resource
     * id, or -1 if none matches; for example, "ABC" matches an entry "abc". brand must not be
     * null.
     */
    public static int getBrandLogo(Context context, String brand) {
        String[] brands = context.getResources().getStringArray(R.array.array_novofleet_brands);

        for (int i = 0; i < brands.length; i++) {
            if (brand.toLowerCase().equals(brands[i].toLowerCase())) {
                return i;
            }
        }

        return -1;
    }
}
