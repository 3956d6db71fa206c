/*
 * Shows a screen of phone numbers to call: it inflates its layout, hides the service line card and
 * its divider, and makes the emergency row both show and dial the number from a phone string
 * resource. The click listener on the service line card is still wired, but the card is hidden
 * straight after, so that row is not visible on this screen.
 */
package com.syvilia.mobileappkit.fragments.serviceline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.helpers.TelephonyHelper;

public class ServiceLineFragment extends BaseFragment {

    public static final String TAG = "ServiceLineFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before any view exists, so it relies on mActivity from BaseFragment
        // and not on this fragment's layout.
        mActivity.setActionBar(getString(R.string.ab_service_lines));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_line, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // service line
        view.findViewById(R.id.service_line_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials through TelephonyHelper with the activity as context, so it needs the
                // fragment to be attached when the click arrives.
                TelephonyHelper.dial(getActivity(), getString(R.string.dkv_phone));
            }
        });
        // A view set to GONE takes no clicks and takes no space, so the listener above only fires
        // if something makes the card visible again; the divider is hidden with it so no lone
        // separator line is left.
        view.findViewById(R.id.service_line_card).setVisibility(View.GONE);
        view.findViewById(R.id.service_line_divider_dkv).setVisibility(View.GONE);

        // emergency
        ((TextView) view.findViewById(R.id.service_line_emergency_text)).setText(R.string.service_line);
        final TextView emergencyNumberView = (TextView) view.findViewById(R.id.service_line_emergency_number);
        view.findViewById(R.id.service_line_emergency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephonyHelper.dial(getActivity(), getString(R.string.novofleet_phone));
            }
        });
        // The shown number and the dialed number come from the same string resource, so changing
        // that resource changes both together.
        emergencyNumberView.setText(getString(R.string.novofleet_phone));
    }
}
