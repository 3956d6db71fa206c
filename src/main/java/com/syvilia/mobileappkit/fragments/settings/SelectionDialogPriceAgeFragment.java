/*
 * Fills the inherited single-choice dialog with the price ages from the price_ages resource array.
 * Each age is added with its label, the age itself as the value, and a checked flag when it equals
 * SettingsManager's current price age. The list is then refreshed once.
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
public class SelectionDialogPriceAgeFragment extends SelectionDialogFragment
{
	public static SelectionDialogPriceAgeFragment newInstance(String title)
	{
		SelectionDialogPriceAgeFragment fragment = new SelectionDialogPriceAgeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		int[] priceAges = getResources().getIntArray(R.array.price_ages);

		int currentPriceAge = SettingsManager.getInstance().getPriceAge();
		for (int priceAge : priceAges)
		{
			// An age of 0 gets the localized "unlimited" label, and any other age is shown as its
			// number, so 30 is labelled "30".
			addToContainer(priceAge == 0 ? getString(R.string.unlimited) : "" + priceAge, priceAge, priceAge == currentPriceAge);
		}

		notifyAdapter();
	}
}
