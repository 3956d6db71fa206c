/*
 * Screen that shows the imprint text and sets the action bar title.
 */
package com.syvilia.mobileappkit.fragments.imprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;

public class ImprintFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because BaseFragment assigns it in onAttach, which runs
        // before onCreate.
        mActivity.setActionBar(getString(R.string.ab_imprint));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imprint, container, false);
        ((TextView) view.findViewById(R.id.imprint_text)).setText(R.string.imprint_text);
        return view;
    }
}
