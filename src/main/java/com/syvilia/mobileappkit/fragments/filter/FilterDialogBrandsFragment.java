/*
 * Builds the brand page of a filter dialog. newInstance stores the title and station type as
 * arguments, and onCreate reads the type back. onViewCreated then adds one selectable entry per
 * brand through the base class's addToContainer, pre-checking brands already in that type's active
 * brand filter, and finishes with notifyAdapter. Service stations get two fixed brands. Every
 * other type gets the brands from ResourceHelper.brands, except the cleanline brand for fuel
 * stations.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterDialogBrandsFragment extends FilterDialogFragment {

    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";

    private StationType mStationType;

    public static FilterDialogBrandsFragment newInstance(String title, StationType stationType) {
        FilterDialogBrandsFragment frag = new FilterDialogBrandsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // onCreate parses this string back with valueOf, which works only if the string equals the
        // constant's name.
        args.putString(ARG_STATION_TYPE, stationType.toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<String> activeFilterList = new ArrayList<>();
        // Copies the stored brand array into a list so each brand's checked state can be tested
        // with contains.
        Collections.addAll(activeFilterList, FilterManager.getInstance().getFilter(mStationType).getBrandFilterList());

        if (mStationType == StationType.SERVICE_STATION) {

            // Service stations use fixed keys. These must match the strings stored in the service
            // filter's brand list for a brand to show as checked.
            addToContainer("euromaster", "Euromaster", R.drawable.brandlogo_euromaster, activeFilterList.contains("euromaster"));
            addToContainer("scheibendoktor", "Scheiben-Doktor", R.drawable.brandlogo_scheibendoktor, activeFilterList.contains("scheibendoktor"));

        } else {

            for (String brand : ResourceHelper.brands.keySet()) {

                ResourceHelper.Resources item = ResourceHelper.brands.get(brand);

                // The cleanline brand is hidden only for fuel stations; wash stations still list
                // it.
                if (item.getStringResource() == R.string.brand_cleanline && mStationType == StationType.FUEL_STATION) {
                    continue;
                }

                // Brands whose drawable is -1 get a transparent colour in place of a logo.
                addToContainer(
                        brand,
                        getString(item.getStringResource()),
                        item.getDrawableResource() == -1 ? R.color.transparent : item.getDrawableResource(),
                        activeFilterList.contains(brand));
            }
        }

        notifyAdapter();
    }
}
