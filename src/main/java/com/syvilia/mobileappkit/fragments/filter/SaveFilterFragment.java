/*
 * Lets the user name and store the current filter for one station type, optionally marking it as
 * the default, and shows a read-only summary of the filter's radius and selection counts.
 * newInstance packs the station type name and a prefilled title into the arguments. onCreate
 * restores the type, and onViewCreated builds the summary and registers a finish listener with the
 * activity's action bar. That listener checks the name through FilterManager and saves the filter.
 * It then leaves the screen and notifies the filter listeners.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.StateManager;

public class SaveFilterFragment extends BaseFragment
{
	public static final String		ARG_TITLE				= "ARG_TITLE";
	public static final String		ARG_STATION_TYPE		= "ARG_STATION_TYPE";

	private StationType				mStationType;

	/**
	 * Created in onViewCreated and handed to the activity's action bar; returning false from it
	 * keeps this screen open.
	 */
	private MainActivity.FinishOnClickListener	mFinishClicker;

	private CheckBox				mCheckBox;

	/**
	 * Suffix shown after a non-zero count; mStringAllChosen is used when the count is zero, see
	 * setChosen.
	 */
	private String					mStringChosen;
	private String					mStringAllChosen;

	public static SaveFilterFragment newInstance(StationType stationType, String title)
	{
		SaveFilterFragment fragment = new SaveFilterFragment();
		Bundle args = new Bundle();
		// Stored as the enum's string form; onCreate reads it back with StationType.valueOf, so
		// both sides must keep using the constant name.
		args.putString(ARG_STATION_TYPE, stationType.toString());
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity.setActionBar(getString(R.string.ab_filter));
		mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_save_filter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		final EditText nameView = (EditText) view.findViewById(R.id.filter_name);
		nameView.setText(getArguments().getString(ARG_TITLE));

		mFinishClicker = new MainActivity.FinishOnClickListener()
		{
			@Override
			public boolean onFinishClick(View v)
			{
				String userInput = nameView.getText().toString();
				FilterManager filterManager = FilterManager.getInstance();

				// An empty name shows a dialog and returns false, so the screen stays open for
				// correction.
				if (userInput.length() == 0)
				{
					filterManager.showNameIsMissingDialog(mActivity);
					return false;
				}

				// Only a name that is not already taken is saved; otherwise the existing-name
				// dialog is shown and false keeps the screen open.
				if (filterManager.checkNameAvailability(mActivity, userInput))
				{
					filterManager.saveCurrentFilter(mActivity, nameView.getText().toString(), mStationType, null);
					if (mCheckBox.isChecked())
					{
						// The default is set only after saving, so it applies to the filter just
						// stored for this type.
						filterManager.setDefaultFilter(mActivity, mStationType);
					}

					// Leaves the screen first, then tells the filter listeners and turns off
					// follow mode.
					mActivity.onBackPressed();
					filterManager.notifyListeners();
					StateManager.getInstance().setFollowMode(false);
				}
				else
				{
					filterManager.showNameAlreadyExistsDialog(mActivity);
					return false;
				}

				return true;
			}
		};

		mCheckBox = (CheckBox) view.findViewById(R.id.save_filter_checkbox);

		// Tapping anywhere on the row toggles the checkbox, not just the box itself.
		view.findViewById(R.id.filter_set_default_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCheckBox.setChecked(!mCheckBox.isChecked());
			}
		});

		// The filter for this type feeds the summary. Its search radius is shown divided by 1000
		// with integer division, so 2500 appears as 2 followed by the unit.
		FilterEx filter = FilterManager.getInstance().getFilter(mStationType);

		mActivity.setFinishingActionBar(mFinishClicker);

		// Radius
		((TextView) view.findViewById(R.id.filter_chosen_radius)).setText(filter.getSearchRadius().intValue() / 1000 + " " + getString(R.string.radius_unit));

		// Filters
		mStringChosen = getString(R.string.filter_chosen);
		// A zero count reads as the select-all text followed by the chosen word.
		mStringAllChosen = getString(R.string.filter_select_all) + " " + mStringChosen;

		View fuelStationTypeItem = view.findViewById(R.id.filter_fuelstation_type);

		setChosen((TextView) view.findViewById(R.id.filter_chosen_fuelstation_type), filter.getFuelStationTypeFilterCount());
		setChosen((TextView) view.findViewById(R.id.filter_chosen_brand), filter.getBrandFilterArrayCount());
		View fuelTypesItem = view.findViewById(R.id.filter_fuel_types);
		setChosen((TextView) view.findViewById(R.id.filter_chosen_fuel_type), filter.getFuelFilterArrayCount());
		setChosen((TextView) view.findViewById(R.id.filter_chosen_services), filter.getServiceFilterArrayCount());

		// Hide filters that don't apply to service stations
		if (mStationType == StationType.SERVICE_STATION)
		{
			// Service stations have no station-type or fuel-type filter, so those rows and their
			// two dividers are removed.
			fuelStationTypeItem.setVisibility(View.GONE);
			fuelTypesItem.setVisibility(View.GONE);
			view.findViewById(R.id.filter_divider1).setVisibility(View.GONE);
			view.findViewById(R.id.filter_divider2).setVisibility(View.GONE);
		}

		nameView.requestFocus();
	}

	/**
	 * Writes a count label into target: 0 gives the select-all text, and any other count gives,
	 * for example, 3 followed by the chosen word.
	 */
	private void setChosen(TextView target, int count)
	{
		if (count == 0)
		{
			target.setText(mStringAllChosen);
		}
		else
		{
			target.setText(count + " " + mStringChosen);
		}
	}
}
