/*
 * Fills the inherited single-choice dialog with every SettingsManager.PriceDisplay constant, in
 * declaration order, and marks the one that is currently set. Each row shows the constant's label
 * resource.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * Dialog with possibility to pick one item
 */
public class SelectionDialogPriceDisplayFragment extends SelectionDialogFragment
{
	public static SelectionDialogPriceDisplayFragment newInstance(String title)
	{
		SelectionDialogPriceDisplayFragment fragment = new SelectionDialogPriceDisplayFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		SettingsManager.PriceDisplay current = SettingsManager.getInstance().getPriceDisplay();
		for (SettingsManager.PriceDisplay type : SettingsManager.PriceDisplay.values())
		{
			// The row's value is the constant's ordinal, so the values follow the order of
			// values(); reordering the constants changes which value each row carries.
			addToContainer(getString(type.getLabelResource()), type.ordinal(), type == current);
		}

		notifyAdapter();
	}
}
