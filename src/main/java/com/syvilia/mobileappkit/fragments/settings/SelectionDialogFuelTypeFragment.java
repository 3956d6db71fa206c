/*
 * Single-choice dialog listing every fuel type in ResourceHelper.fuelTypes, with its label taken
 * from the entry's string resource and the map key as its value. The fuel type stored in
 * SettingsManager is preselected.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * Dialog with possibility to pick one item
 */
public class SelectionDialogFuelTypeFragment extends SelectionDialogFragment
{
	/**
	 * The title travels in the arguments under ARG_TITLE so it survives recreation.
	 */
	public static SelectionDialogFuelTypeFragment newInstance(String title)
	{
		SelectionDialogFuelTypeFragment fragment = new SelectionDialogFuelTypeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		String current = SettingsManager.getInstance().getFuelType();
		for (String fuelType : ResourceHelper.fuelTypes.keySet())
		{
			// equals is called on the map key, so a null current setting selects no row instead of
			// throwing.
			addToContainer(getString(ResourceHelper.fuelTypes.get(fuelType).getStringResource()), fuelType, fuelType.equals(current));
		}

		notifyAdapter();
	}
}
