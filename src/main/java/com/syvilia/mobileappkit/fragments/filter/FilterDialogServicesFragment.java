/*
 * Builds the services page of a filter dialog, which lists station features as selectable entries
 * through the base class's addToContainer. newInstance stores the title, the station type and an
 * optional services array, and onCreate restores both the type and the array. Service stations
 * list every entry of serviceStationFeatures. Other types list fuelStationFeatures, and wash
 * stations see only "car wash". Entries start checked when they appear in the passed services, or,
 * if none were passed, in the stored filter for that type.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterDialogServicesFragment extends FilterDialogFragment {

    private static final String ARG_SERVICES = "ARG_SERVICES";
    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";

    private StationType mStationType;
    private String [] mServices;

    public static FilterDialogServicesFragment newInstance(String title, StationType stationType, String [] services) {
        FilterDialogServicesFragment frag = new FilterDialogServicesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_STATION_TYPE, stationType.toString());
        args.putStringArray(ARG_SERVICES, services);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
        // Null when newInstance was given no array; onViewCreated then falls back to the stored
        // filter.
        mServices = getArguments().getStringArray(ARG_SERVICES);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<String> activeFilterList = new ArrayList<>();
        // A passed services array, when not null, replaces the stored filter's services as the
        // source of pre-checked entries.
        Collections.addAll(activeFilterList, mServices == null ? FilterManager.getInstance().getFilter(mStationType).getServiceFilterList() : mServices);
        if (mStationType == StationType.SERVICE_STATION) {

            for (String item : ResourceHelper.serviceStationFeatures.keySet()) {
                addToContainer(item, ResourceHelper.serviceStationFeatures.get(item), activeFilterList.contains(item));
            }

        } else {

            for (String item : ResourceHelper.fuelStationFeatures.keySet()) {
                // Wash stations get only the "car wash" feature; every other key is skipped.
                if (mStationType == StationType.WASH_STATION && !item.equals("car wash")) {
                    continue;
                }
                // Here the key is lowercased before the check, but service-station keys above are
                // compared unchanged. For example, a key "Car Wash" would match "car wash" in the
                // active list.
                addToContainer(item, ResourceHelper.fuelStationFeatures.get(item), activeFilterList.contains(item.toLowerCase()));
            }

        }

        notifyAdapter();
    }
}
