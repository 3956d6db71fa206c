/*
 * Shows a single-pick dialog of geo locations passed in as a parcelable list, with one entry per
 * distinct address string. Entries go into the base dialog's container, and the adapter is
 * refreshed once at the end.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.models.webservices.GeoLocation;

import java.util.ArrayList;

/**
 * Dialog with possibility to pick one item
 */
public class SelectionDialogLocationsFragment extends SelectionDialogFragment
{
	private static final String	ARG_LOCATIONS	= "ARR_LOC";

	private ArrayList<GeoLocation>	mItems;

	public static SelectionDialogLocationsFragment newInstance(String title, ArrayList<GeoLocation> items)
	{
		SelectionDialogLocationsFragment fragment = new SelectionDialogLocationsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putParcelableArrayList(ARG_LOCATIONS, items);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mItems = getArguments().getParcelableArrayList(ARG_LOCATIONS);

		// i is the position in the original list and is passed as the item id, so it advances even
		// for skipped duplicates; for addresses A, B, A, C the ids added are 0, 1 and 3.
		int i = 0;
		ArrayList<String> arrOfUsedStreet = new ArrayList<String>(mItems.size());
		for (GeoLocation item : mItems)
		{
			if(!arrOfUsedStreet.contains(item.getAddress().getAddress()))
			{
				addToContainer(item.getAddress().getAddress(), i, false);
			}
			i++;
			// Every address is recorded after the check, so only its first occurrence is added.
			arrOfUsedStreet.add(item.getAddress().getAddress());
		}
		notifyAdapter();
	}
}
