/*
 * Single-choice dialog that offers every SettingsManager.DisplayType under its label and
 * preselects the current one.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * Dialog with possibility to pick one item
 */
public class SelectionDialogDisplayTypeFragment extends SelectionDialogFragment
{
	/**
	 * The title is kept in the arguments under ARG_TITLE so a recreated dialog still has it.
	 */
	public static SelectionDialogDisplayTypeFragment newInstance(String title)
	{
		SelectionDialogDisplayTypeFragment fragment = new SelectionDialogDisplayTypeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		SettingsManager.DisplayType current = SettingsManager.getInstance().getDisplayType();
		for (SettingsManager.DisplayType type : SettingsManager.DisplayType.values())
		{
			// The enum ordinal is the row's value, so reordering the DisplayType constants changes
			// which value each label carries.
			addToContainer(getString(type.getLabelResource()), type.ordinal(), type == current);
		}

		notifyAdapter();
	}
}
