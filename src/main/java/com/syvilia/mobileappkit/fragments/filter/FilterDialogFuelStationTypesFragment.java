/*
 * Multi-select filter dialog that lists every fuel station type in
 * ResourceHelper.fuelStationTypes. It checks each type whose key is already in the fuel station
 * filter held by FilterManager.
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

public class FilterDialogFuelStationTypesFragment extends FilterDialogFragment {

    /**
     * The title goes into the fragment arguments under ARG_TITLE so the framework can restore it
     * when it recreates the dialog.
     */
    public static FilterDialogFuelStationTypesFragment newInstance(String title) {
        FilterDialogFuelStationTypesFragment frag = new FilterDialogFuelStationTypesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<String> activeFilterList = new ArrayList<>();
        // The filter's array is copied into a list only so contains() can test each key below.
        Collections.addAll(activeFilterList, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getFuelStationTypeFilterList());

        // Rows appear in the iteration order of the map's keys; the key is the value and the map
        // entry is passed alongside it.
        for (String item : ResourceHelper.fuelStationTypes.keySet()) {
            addToContainer(item, ResourceHelper.fuelStationTypes.get(item), activeFilterList.contains(item));
        }

        // Called once, after every row has been added.
        notifyAdapter();
    }
}
