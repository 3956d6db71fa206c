/*
 * Tells whether a fragment's UI may be touched: the fragment must be added, not detached and not
 * being removed.
 */
package com.syvilia.mobileappkit.helpers;

import androidx.fragment.app.Fragment;

public class FragmentHelper {

    public static boolean isFragmentUiActive(Fragment fragment) {
        return fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving();
    }
}
