/*
 * Edits the app settings held by SettingsManager. onCreateView reads each stored value into its
 * label or checkbox, then addListeners wires each row. A row either opens a selection dialog whose
 * result is written to SettingsManager and shown in the label, or it flips its checkbox and writes
 * the new state. The search radius is also copied into every filter from FilterManager. The
 * display type row only exists on phones. onPause calls save, so changes are held in
 * SettingsManager until the screen is paused.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogItem;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * Fragment for application settings
 * Multiple dialogs appear, after respective buttons are clicked
 */
public class SettingsFragment extends BaseFragment {

    /** Instance of settings manager */
    private SettingsManager mManager;

    // views

    private View mSearchRadiusView;
    /**
     * Each row view is the click target, and the matching mChosen view shows its current value.
     * mDisplayTypeView and mChosenDisplayTypeView stay null on tablets, because only the phone
     * branch of onCreateView assigns them.
     */
    private View mDisplayTypeView;
    private View mFuelTypeView;
    private View mShowPricesView;
    private View mPriceDisplayView;
    private View mLocalCurrencyView;
    private View mPriceAgeView;
    private View mSortingTypeView;
    private TextView mChosenSearchRadiusView;
    private TextView mChosenDisplayTypeView;
    private TextView mChosenFuelTypeView;
    private CheckBox mChosenShowPricesView;
    private TextView mChosenPriceDisplayView;
    private CheckBox mChosenLocalCurrencyView;
    private TextView mChosenPriceAgeView;
    private TextView mChosenSortingTypeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity.setActionBar(getString(R.string.ab_settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Cached here because every listener in addListeners writes through this reference.
        mManager = SettingsManager.getInstance();

        // search radius
        mSearchRadiusView = view.findViewById(R.id.settings_search_radius);
        mChosenSearchRadiusView = ((TextView) view.findViewById(R.id.settings_chosen_search_radius));
        // setRadius turns the stored meters into whole units for the label.
        setRadius(mManager.getSearchRadius());

        // display type
        if (DeviceHelper.isPhone()) {
            // Only phones get a display type setting, so only they find and fill this row.
            mDisplayTypeView = view.findViewById(R.id.settings_display_type);
            mChosenDisplayTypeView = ((TextView) view.findViewById(R.id.settings_chosen_display_type));
            mChosenDisplayTypeView.setText(mManager.getDisplayType().getLabelResource());
        } else {
            // On tablets the row is hidden together with the first divider, so no extra separator
            // is left above the next row.
            view.findViewById(R.id.settings_display_type).setVisibility(View.GONE);
            view.findViewById(R.id.settings_first_divider).setVisibility(View.GONE);
        }

        // fuel type
        mFuelTypeView = view.findViewById(R.id.settings_fuel_type);
        mChosenFuelTypeView = ((TextView) view.findViewById(R.id.settings_chosen_fuel_type));
        // The stored fuel type is a key into ResourceHelper.fuelTypes, and the label is the string
        // resource found under that key; it matches the string value that the fuel dialog saves.
        mChosenFuelTypeView.setText(ResourceHelper.fuelTypes.get(mManager.getFuelType()).getStringResource());

        // show prices
        mShowPricesView = view.findViewById(R.id.settings_show_prices);
        mChosenShowPricesView = ((CheckBox) view.findViewById(R.id.settings_chosen_show_prices));
        mChosenShowPricesView.setChecked(mManager.isShowPrices());

        // price display
        mPriceDisplayView = view.findViewById(R.id.settings_price_display);
        mChosenPriceDisplayView = ((TextView) view.findViewById(R.id.settings_chosen_price_display));
        mChosenPriceDisplayView.setText(mManager.getPriceDisplay().getLabelResource());

        // local currency
        mLocalCurrencyView = view.findViewById(R.id.settings_local_currency);
        mChosenLocalCurrencyView = ((CheckBox) view.findViewById(R.id.settings_chosen_local_currency));
        mChosenLocalCurrencyView.setChecked(mManager.isUseLocalCurrency());

        // price age
        mPriceAgeView = view.findViewById(R.id.settings_price_age);
        mChosenPriceAgeView = ((TextView) view.findViewById(R.id.settings_chosen_price_age));
        // A price age of 0 is shown as the "unlimited" string. Any other value is joined to "" to
        // make a String, so setText treats it as text and not as a resource id; for example, 7
        // shows "7".
        mChosenPriceAgeView.setText(mManager.getPriceAge() == 0 ? getString(R.string.unlimited) : "" + mManager.getPriceAge());

        // sorting type
        mSortingTypeView = view.findViewById(R.id.settings_sorting);
        mChosenSortingTypeView = ((TextView) view.findViewById(R.id.settings_chosen_sorting));
        mChosenSortingTypeView.setText(mManager.getSortingType().getLabelResource());

        // Must run after all the find calls above, since every listener uses the fields they set.
        addListeners();

        return view;
    }

    private void addListeners() {
        // search radius
        mSearchRadiusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog title is the settings string with its line breaks removed; the other
                // dialogs turn line breaks into spaces instead.
                SelectionDialogRadiusFragment.newInstance(
                        getString(R.string.settings_search_radius).replace("\n", "")
                ).setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                    @Override
                    public void onSelectionResult(SelectionDialogItem item) {
                        // The new radius goes to SettingsManager, then to each filter, then to the
                        // label. This keeps every station type searching the same radius, and all
                        // of them use the same meter value.
                        mManager.setSearchRadius(item.getValue());

                        // search radius is shared across all filters
                        for (FilterEx filter : FilterManager.getInstance().getFilterArray()) {
                            filter.setSearchRadius(item.getValue());
                        }

                        // Formats the picked value the same way as the first fill in onCreateView,
                        // so the label looks alike before and after a change.
                        setRadius(item.getValue());
                    }
                }).show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        // display type
        if (mDisplayTypeView != null) {
            // Only wired when the phone branch found the row; on tablets the field is null and
            // this is skipped.
            mDisplayTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectionDialogDisplayTypeFragment.newInstance(
                            getString(R.string.settings_fav_display_type_headline).replace("\n", "")
                    ).setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                        @Override
                        public void onSelectionResult(SelectionDialogItem item) {
                            // Saves the item's numeric value but shows its label, so the stored
                            // code and the shown text come from the same dialog item.
                            mManager.setDisplayType(item.getValue());
                            mChosenDisplayTypeView.setText(item.getLabel());
                        }}).show(getFragmentManager(), SelectionDialogFragment.TAG);
                }
            });
        }

        // fuel type
        mFuelTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogFuelTypeFragment.newInstance(
                        getString(R.string.settings_fav_fuel_type_headline).replace("\n", " ")
                ).setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                    @Override
                    public void onSelectionResult(SelectionDialogItem item) {
                        // Fuel type is saved with getStringValue, not getValue, because it is kept
                        // as the string key used for the ResourceHelper.fuelTypes lookup.
                        mManager.setFuelType(item.getStringValue());
                        mChosenFuelTypeView.setText(item.getLabel());
                    }}).show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        // show prices
        mShowPricesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is read from the checkbox itself, so the box and the stored
                // setting always change together; for example, a checked box becomes unchecked and
                // false is saved.
                boolean newState = !mChosenShowPricesView.isChecked();
                mChosenShowPricesView.setChecked(newState);
                mManager.setShowPrices(newState);
            }
        });

        // price display
        mPriceDisplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogPriceDisplayFragment.newInstance(
                        getString(R.string.settings_fav_currency_type_headline).replace("\n", " ")
                ).setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                    @Override
                    public void onSelectionResult(SelectionDialogItem item) {
                        mManager.setPriceDisplay(item.getValue());
                        mChosenPriceDisplayView.setText(item.getLabel());
                    }}).show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        // local currency
        mLocalCurrencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as show prices: flip the checkbox, then save the flipped state.
                boolean newState = !mChosenLocalCurrencyView.isChecked();
                mChosenLocalCurrencyView.setChecked(newState);
                mManager.setUseLocalCurrency(newState);
            }
        });

        // price age
        mPriceAgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogPriceAgeFragment.newInstance(
                        getString(R.string.settings_search_price_age).replace("\n", " ")
                ).setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                    @Override
                    public void onSelectionResult(SelectionDialogItem item) {
                        // The label here comes from the dialog item, not from the 0 to "unlimited"
                        // rule used when the screen first fills in.
                        mManager.setPriceAge(item.getValue());
                        mChosenPriceAgeView.setText(item.getLabel());
                    }}).show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        // sorting type
        mSortingTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogSortingTypeFragment.newInstance(
                        getString(R.string.settings_fav_sorting_headline).replace("\n", " ")
                ).setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                    @Override
                    public void onSelectionResult(SelectionDialogItem item) {
                        // Saves the sorting choice only; the station list adapter takes its
                        // sorting type from its caller, not from this setting.
                        mManager.setSortingType(item.getValue());
                        mChosenSortingTypeView.setText(item.getLabel());
                    }}).show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });
    }

    /**
     * Auxiliary method that sets the value and format for the mChosenSearchRadiusView
     * Value is in meters (not kilometers) so it needs to be converted
     * @param value search radius in meters
     */
    private void setRadius(int value) {
        // Integer division drops the remainder, so 2500 meters shows as "2" and 999 shows as "0",
        // each followed by the unit string.
        mChosenSearchRadiusView.setText(value / 1000 + " " + getString(R.string.radius_unit));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here, and not in each listener, writes all changes made on this screen once, when
        // it is paused.
        SettingsManager.getInstance().save();
    }
}
