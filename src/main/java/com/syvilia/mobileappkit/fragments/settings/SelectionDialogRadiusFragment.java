/*
 * Fills the inherited single-choice dialog with the search radii from the radii resource array,
 * which holds metres. Each radius is the row's value and is checked when it equals
 * SettingsManager's current search radius. The list is refreshed after every row is added.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * Dialog with possibility to pick one item
 */
public class SelectionDialogRadiusFragment extends SelectionDialogFragment
{
	public static SelectionDialogRadiusFragment newInstance(String title)
	{
		SelectionDialogRadiusFragment fragment = new SelectionDialogRadiusFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		int[] radii = getResources().getIntArray(R.array.radii);

		String radiusUnit = getString(R.string.radius_unit);
		int currentRadius = SettingsManager.getInstance().getSearchRadius();
		for (int radius : radii)
		{
			// Integer division turns metres into whole kilometres, so 20000 becomes "20" followed
			// by the localized unit. The value compared and stored stays in metres.
			addToContainer(radius / 1000 + " " + radiusUnit, radius, radius == currentRadius);
		}

		notifyAdapter();
	}
}
