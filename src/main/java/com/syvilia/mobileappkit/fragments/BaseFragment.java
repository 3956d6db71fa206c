package com.syvilia.mobileappkit.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.syvilia.mobileappkit.activities.MainActivity;

/**
 * Base of the app's fragments; gives them the MainActivity they are attached to.
 */
public class BaseFragment extends Fragment {

    /** The activity this fragment is attached to, set before onCreate */
    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity. Since onAttach runs before
        // onCreate, subclasses can use mActivity from onCreate on.
        mActivity = (MainActivity) context;
    }
}
