/*
 * Holds two static UI helpers that work on a given Activity: one opens the phone dialer, the other
 * shows a notice that there is no Wi-Fi.
 */
package com.syvilia.mobileappkit.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syvilia.mobileappkit.R;

public class TelephonyHelper {

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The user still has to place the
     * call.
     */
    public static void dial(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void showNoWifiDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_wifi_message)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only cancels the alert. It changes no other state.
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
