/*
 * Holds whether the app runs in phone mode, read once by init from the screen_type string
 * resource; until init runs, isPhone reports true.
 */
package com.syvilia.mobileappkit.helpers;

import android.content.Context;

import com.syvilia.mobileappkit.R;

public class DeviceHelper {
    private static boolean sPhone = true;

    public static final String PHONE = "phone";
    public static final String TABLET = "tablet";

    public static void init(Context context) {
        // Any value other than "phone" counts as a tablet.
        if (context.getString(R.string.screen_type).equals(PHONE)) {
            sPhone = true;
        } else {
            sPhone = false;
        }
    }

    public static boolean isPhone() {
        return sPhone;
    }
}
