/*
 * Shows a single-pick dialog of search radii taken from a resource array, marking the radius that
 * the current filter for the given station type uses.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.FilterManager;

/**
 * Dialog with possibility to pick one item
 */
public class SelectionDialogRadiusFragment extends SelectionDialogFragment
{
	public static final String	ARG_STATION_TYPE	= "ARG_STATION_TYPE";

	public static SelectionDialogRadiusFragment newInstance(String title, StationType type)
	{
		SelectionDialogRadiusFragment fragment = new SelectionDialogRadiusFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_STATION_TYPE, type.toString());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		int[] radii = getResources().getIntArray(R.array.radii);

		String radiusUnit = getString(R.string.radius_unit);
		// The station type is restored from its string form in the arguments; the current radius
		// decides which entry starts selected.
		int currentRadius = FilterManager.getInstance().getFilter(StationType.valueOf(getArguments().getString(ARG_STATION_TYPE))).getSearchRadius().intValue();
		for (int radius : radii)
		{
			// The label is the radius divided by 1000 with integer division, while the item id is
			// the raw value. So 5000 shows as 5 plus the unit and starts selected only if the
			// filter radius is exactly 5000.
			addToContainer(radius / 1000 + " " + radiusUnit, radius, radius == currentRadius);
		}

		notifyAdapter();
	}
}
