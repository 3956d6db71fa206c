/*
 * Fills the inherited single-choice dialog with every SettingsManager.SortingType constant and
 * marks the one that is currently set. Rows keep the enum's declaration order and show each
 * constant's label resource.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * Dialog with possibility to pick one item
 */
public class SelectionDialogSortingTypeFragment extends SelectionDialogFragment
{
	public static SelectionDialogSortingTypeFragment newInstance(String title)
	{
		SelectionDialogSortingTypeFragment fragment = new SelectionDialogSortingTypeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		SettingsManager.SortingType current = SettingsManager.getInstance().getSortingType();
		for (SettingsManager.SortingType type : SettingsManager.SortingType.values())
		{
			// The row's value is the constant's ordinal, so it matches the constant's index in
			// values().
			addToContainer(getString(type.getLabelResource()), type.ordinal(), type == current);
		}

		notifyAdapter();
	}
}
