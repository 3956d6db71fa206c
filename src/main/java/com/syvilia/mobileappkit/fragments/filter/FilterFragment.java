/*
 * Edits the location, radius and list filters of one station type and hands them back to the map
 * or list screen. Each list dialog writes its result straight into the FilterEx that FilterManager
 * returns, while the radius waits in a field until submit. Focusing the query field swaps the
 * filter layout for a search-history list, and closeKeyboard swaps it back by clearing focus. On
 * submit, the query is resolved to coordinates in one of four ways. submitFilter then stores the
 * radius, records the search in history, goes back and notifies filter listeners.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Search;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogItem;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesPagerFragment;
import com.syvilia.mobileappkit.helpers.LocationHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.TelephonyHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;
import com.syvilia.mobileappkit.models.webservices.GeoLocation;
import com.syvilia.mobileappkit.webservices.GeoWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FilterFragment extends BaseFragment {

	public static final String TAG = "FilterFragment";

	/**
	 * Bundle key under which newInstance stores the StationType enum name; onCreate turns it back
	 * into the enum with valueOf.
	 */
	public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";

	private EditText mQueryView;

	private TextView mChosenRadiusView;

	private TextView mChosenFuelStationTypesView;

	private TextView mChosenBrandsView;

	private TextView mChosenFuelTypesView;

	private TextView mChosenServicesView;

	/**
	 * Filter object for mStationType. Station types, brands, fuel types, services and location are
	 * set on it as soon as each is chosen, not only on submit.
	 */
	private FilterEx mFilter;

	private View mSubmitButton;

	private View mFilterLayout;

	private View mSearchLayout;

	private ListView mSearchHistory;

	private View mFavoritesView;

	private String mStringChosen;

	private String mStringAllChosen;

	private View mFuelStationTypesView;

	private View mBrandsView;

	private View mFuelTypesView;

	private View mServicesView;

	private View mRadiusView;

	/**
	 * Radius chosen on this screen. It reaches mFilter only in submitFilter, so a radius picked
	 * and then abandoned by leaving the screen is not stored.
	 */
	private int mCurrentRadius;

	private StationType mStationType;

	private boolean mQueryChanged;

	/**
	 * True only after a history row is tapped. Any later edit to the query text resets it through
	 * the text watcher, so typed text is geocoded rather than paired with stale history
	 * coordinates.
	 */
	private boolean mHistoryQuery;

	/**
	 * Coordinates of the last tapped history entry, used on submit while mHistoryQuery is still
	 * true.
	 */
	private LatLng mNewLocation;

	private ProgressBar mProgress;

	/**
	 * The enum is passed as its name string and parsed back in onCreate, so the fragment must be
	 * created here for onCreate to find its argument.
	 */
	public static FilterFragment newInstance(StationType stationType) {
		FilterFragment frag = new FilterFragment();
		Bundle args = new Bundle();
		args.putString(ARG_STATION_TYPE, stationType.toString());
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStationType = StationType.valueOf(this.getArguments().getString(ARG_STATION_TYPE));
		mFilter = FilterManager.getInstance().getFilter(mStationType);
		mActivity.setActionBar(getString(R.string.ab_filter));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_filter, container, false);
		mFilterLayout = view.findViewById(R.id.filter_layout);
		mSearchLayout = view.findViewById(R.id.filter_search_layout);
		mSearchHistory = (ListView) view.findViewById(R.id.filter_search_history);
		// Header row offering the device's current position. It is added before
		// prepareSearchHistory sets an adapter, so getAdapter() returns the wrapper that counts
		// this header, and the position at the item click matches.
		View currentLocation = inflater.inflate(R.layout.item_list_filter_current_position, null);
		currentLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With GPS inactive the tap does nothing and no progress dialog is shown.
				if (LocationHelper.isGPSActive(mActivity)) {
					final ProgressDialog progress = ProgressDialog
							.show(mActivity, null, getString(R.string.loading_current_position));
					LocationHelper.getLastKnownLocationAsync(mActivity, new LocationHelper.LocationReady() {

						@Override
						public void obtainLocation(Location location) {
							// Puts the current-position label in the query field. Submit compares
							// the text with this exact string and then skips geocoding, because
							// the coordinates are already stored here.
							closeSearch(getString(R.string.filter_current_postion));
							updateLocation(new LatLng(location.getLatitude(), location.getLongitude()));
							progress.dismiss();
						}
					});
				}
			}
		});
		mSearchHistory.addHeaderView(currentLocation);
		mQueryView = (EditText) view.findViewById(R.id.filter_query);
		mQueryView.setText(mFilter.getLocationName());

		mRadiusView = view.findViewById(R.id.filter_radius);
		mChosenRadiusView = (TextView) view.findViewById(R.id.filter_chosen_radius);
		setRadius(mFilter.getSearchRadius());

		mFavoritesView = view.findViewById(R.id.filter_favorites);

		mStringChosen = getString(R.string.filter_chosen);
		// Label used by setChosen when a category has no selection, which means no restriction
		// applies.
		mStringAllChosen = getString(R.string.filter_select_all) + " " + mStringChosen;

		mFuelStationTypesView = view.findViewById(R.id.filter_fuelstation_type);
		mChosenFuelStationTypesView = (TextView) view.findViewById(R.id.filter_chosen_fuelstation_type);
		setChosen(mChosenFuelStationTypesView, mFilter.getFuelStationTypeFilterCount());
		mBrandsView = view.findViewById(R.id.filter_brands);
		mChosenBrandsView = (TextView) view.findViewById(R.id.filter_chosen_brand);
		setChosen(mChosenBrandsView, mFilter.getBrandFilterArrayCount());
		mFuelTypesView = view.findViewById(R.id.filter_fuel_types);
		mChosenFuelTypesView = (TextView) view.findViewById(R.id.filter_chosen_fuel_type);
		setChosen(mChosenFuelTypesView, mFilter.getFuelFilterArrayCount());
		mServicesView = view.findViewById(R.id.filter_services);
		mChosenServicesView = (TextView) view.findViewById(R.id.filter_chosen_services);
		setChosen(mChosenServicesView, mFilter.getServiceFilterArrayCount());

		mSubmitButton = view.findViewById(R.id.filter_submit);
		mProgress = (ProgressBar) view.findViewById(R.id.filter_progress);

		// Service stations hide the fuel station type and fuel type rows and both dividers. Wash
		// stations hide the same four below, and every other type shows the fuel station type row.
		if (mStationType == StationType.SERVICE_STATION) {
			mFuelStationTypesView.setVisibility(View.GONE);
			mFuelTypesView.setVisibility(View.GONE);
			view.findViewById(R.id.filter_divider1).setVisibility(View.GONE);
			view.findViewById(R.id.filter_divider2).setVisibility(View.GONE);
		}

		if (mStationType != StationType.SERVICE_STATION) {
			mFuelStationTypesView.setVisibility(View.VISIBLE);
			if (mStationType == StationType.WASH_STATION) {
				view.findViewById(R.id.filter_divider1).setVisibility(View.GONE);
				mFuelStationTypesView.setVisibility(View.GONE);
				mFuelTypesView.setVisibility(View.GONE);
				view.findViewById(R.id.filter_divider2).setVisibility(View.GONE);
			}
		}

		addListeners();
		return view;
	}

	private void addListeners() {
		mQueryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action, such as Done or Enter, is consumed and only closes the
				// keyboard; submitting still needs the submit button.
				closeKeyboard();
				return true;
			}
		});
		mQueryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Gaining focus reloads the history each time and sends the finish button and back
				// press to closeKeyboard. Losing focus, as closeKeyboard causes, restores the
				// filter layout and clears both overrides.
				if (hasFocus) {
					prepareSearchHistory();
					mFilterLayout.setVisibility(View.GONE);
					mSearchLayout.setVisibility(View.VISIBLE);
					mActivity.setFinishingActionBar(new MainActivity.FinishOnClickListener() {
						@Override
						public boolean onFinishClick(View view) {
							closeKeyboard();
							return true;
						}
					});
					mActivity.setOnBackPressedListener(new MainActivity.OnBackPressedListener() {
						@Override
						public void execOnBackPress() {
							closeKeyboard();
						}
					});

				} else {
					mFilterLayout.setVisibility(View.VISIBLE);
					mSearchLayout.setVisibility(View.GONE);
					mActivity.dismissFinishingActionBar();
					mActivity.setOnBackPressedListener(null);
				}
			}
		});

		mQueryView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mQueryChanged = true;
				mHistoryQuery = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}

		});
		mSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Search search = (Search) mSearchHistory.getAdapter().getItem(position);
				mNewLocation = new LatLng(search.getLatitude(), search.getLongitude());
				mActivity.dismissFinishingActionBar();
				// closeSearch sets the text, and the text watcher clears mHistoryQuery. The flag
				// must therefore be set after this call, or the tap would be lost.
				closeSearch(search.getName());
				mHistoryQuery = true;
			}
		});
		mRadiusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SelectionDialogRadiusFragment dialog = SelectionDialogRadiusFragment
						.newInstance(getString(R.string.filter_search_radius), mStationType);
				dialog.setListener(new SelectionDialogFragment.OnSelectionResultListener() {

					@Override
					public void onSelectionResult(SelectionDialogItem result) {
						// The selected item's value is used directly as the radius, in the unit
						// setRadius divides by 1000 for display.
						setRadius(result.getValue());
					}
				});
				dialog.show(getFragmentManager(), SelectionDialogFragment.TAG);
			}
		});
		// Favorites are checked once when the view is built. With none stored, the row is only
		// dimmed and gets no click listener.
		if (DataManager.getInstance().getFavoriteFilters(mActivity).size() > 0) {
			mFavoritesView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.addFragmentToContent(
							FavoritesPagerFragment.newInstance(FavoriteType.SEARCHES, null));
				}
			});
		} else {
			mFavoritesView.setAlpha(0.6f);
		}
		mFuelStationTypesView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final FilterDialogFuelStationTypesFragment dialog =
						FilterDialogFuelStationTypesFragment.newInstance(getString(R.string.filter_fuel_station_types));
				dialog.setListener(new FilterDialogFragment.OnFilterResultListener() {

					@Override
					public void onFilterResult(ArrayList<String> filterResult) {
						// An empty selection becomes null through convertListToString, and its
						// count of 0 shows the all-chosen label.
						mFilter.setFuelStationTypeFilterArray(convertListToString(filterResult));
						setChosen(mChosenFuelStationTypesView, filterResult.size());
					}
				});
				dialog.show(getFragmentManager(), FilterDialogFragment.TAG);
			}
		});
		mBrandsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final FilterDialogBrandsFragment dialog =
						FilterDialogBrandsFragment.newInstance(getString(R.string.filter_brand), mStationType);
				dialog.setListener(new FilterDialogFragment.OnFilterResultListener() {

					@Override
					public void onFilterResult(ArrayList<String> filterResult) {
						mFilter.setBrandFilterArray(convertListToString(filterResult));
						setChosen(mChosenBrandsView, filterResult.size());
					}
				});
				dialog.show(getFragmentManager(), FilterDialogFragment.TAG);
			}
		});
		mFuelTypesView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final FilterDialogFuelTypesFragment dialog =
						FilterDialogFuelTypesFragment.newInstance(getString(R.string.filter_fuel_type));
				dialog.setListener(new FilterDialogFragment.OnFilterResultListener() {

					@Override
					public void onFilterResult(ArrayList<String> filterResult) {
						mFilter.setFuelFilterArray(convertListToString(filterResult));
						setChosen(mChosenFuelTypesView, filterResult.size());
					}
				});
				dialog.show(getFragmentManager(), FilterDialogFragment.TAG);
			}
		});
		mServicesView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final FilterDialogServicesFragment dialog =
						FilterDialogServicesFragment.newInstance(getString(R.string.filter_services), mStationType, null);
				dialog.setListener(new FilterDialogFragment.OnFilterResultListener() {

					@Override
					public void onFilterResult(ArrayList<String> filterResult) {
						mFilter.setServiceFilterArray(convertListToString(filterResult));
						setChosen(mChosenServicesView, filterResult.size());
					}
				});
				dialog.show(getFragmentManager(), FilterDialogFragment.TAG);
			}
		});
		setSubmitListener();
	}

	private void setSubmitListener() {
		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order. An empty query uses the default coordinates, a tapped
				// history entry uses its coordinates, and the current-position label uses what is
				// already stored. Any other text is geocoded.
				String query = mQueryView.getText().toString();
				if (query.equals("")) {
					updateLocation(FilterEx.generateDefaultLatLng());
					submitFilter();
				} else if (mHistoryQuery) {
					updateLocation(mNewLocation);
					submitFilter();
				} else if (query.equals(getString(R.string.filter_current_postion))) {
					submitFilter();
				} else {
					// The listener is removed so that repeated taps cannot start more requests.
					// Only the success callback of processFilter reattaches it.
					v.setOnClickListener(null);
					processFilter(true);
				}
			}
		});
	}

	private void closeSearch(String value) {
		mQueryView.setText(value);
		closeKeyboard();
	}

	private void prepareSearchHistory() {
		mSearchHistory.setAdapter(
				new FilterSearchHistoryAdapter(mActivity, DataManager.getInstance().getLocationSearch(mActivity, mStationType)));
	}

	/**
	 * mCurrentRadius keeps the raw value, and the label shows whole thousands by integer division.
	 * For example, 2500 shows "2" and 500 shows "0".
	 */
	private void setRadius(int radius) {
		mCurrentRadius = radius;
		mChosenRadiusView.setText(radius / 1000 + " " + getString(R.string.radius_unit));
	}

	private void setChosen(TextView view, int value) {
		if (value == 0) {
			view.setText(mStringAllChosen);
		} else {
			view.setText(value + " " + mStringChosen);
		}
	}

	/**
	 * Joins tags with a trailing comma, so ["a","b"] gives "a,b,". An empty list gives null.
	 */
	private String convertListToString(ArrayList<String> input) {
		StringBuilder result = new StringBuilder();
		for (String tag: input) {
			result.append(tag);
			result.append(",");
		}
		if (result.toString().equals("")) {
			return null;
		}
		return result.toString();
	}

	/**
	 * The first geocoding result is stored at once. If there are more, a dialog lets the user
	 * replace it, and submitting waits for that choice when startSearchAfterSelection is true.
	 */
	private void processFilter(final boolean startSearchAfterSelection) {
		mProgress.setVisibility(View.VISIBLE);
		GeoWebservice service =
				WebserviceFactory.createService(GeoWebservice.class, GeoWebservice.API_URL);
		service.decodeQuery(mQueryView.getText().toString(), Locale.getDefault().toString(), new Callback<ArrayList<GeoLocation>>() {

			@SuppressWarnings("unchecked")
			@Override
			public void success(ArrayList<GeoLocation> list, Response response) {
				mProgress.setVisibility(View.GONE);
				setSubmitListener();
				// Only the list returned by checkBoundingBoxes is used. Its size alone decides
				// between storing a single hit, offering a choice, and showing the no-location
				// alert.
				final ArrayList<GeoLocation> geoLocations = GeoLocation.checkBoundingBoxes(list);
				if (geoLocations.size() > 0) {
					GeoLocation l = geoLocations.get(0);
					// The location name stored here is the raw query text through the one-argument
					// overload. A later pick from the dialog replaces it with that entry's
					// address.
					updateLocation(new LatLng(l.getLatitude(), l.getLongitude()));
					if (geoLocations.size() > 1) {
						SelectionDialogLocationsFragment dialog =
								SelectionDialogLocationsFragment.newInstance("", geoLocations);
						dialog.setListener(new SelectionDialogFragment.OnSelectionResultListener() {

							@Override
							public void onSelectionResult(SelectionDialogItem result) {
								// The item's value is used as an index into geoLocations, so the
								// dialog must number its items in list order.
								GeoLocation l = geoLocations.get(result.getValue());
								updateLocation(new LatLng(l.getLatitude(), l.getLongitude()), l.getAddress().getAddress());
								mQueryView.setText(l.getAddress().getAddress());
								if (startSearchAfterSelection) {
									submitFilter();
								}
							}
						}).show(getFragmentManager(), SelectionDialogLocationsFragment.TAG);
					} else if (startSearchAfterSelection) {
						submitFilter();
					}
				} else {
					// Cancelling this alert submits with whatever location mFilter already holds.
					showNoLocationFoundAlert();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// On a network failure the no-WiFi dialog is shown, and the filter is still
				// submitted with its previous location.
				TelephonyHelper.showNoWifiDialog(mActivity);
				submitFilter();
			}
		});
		// This runs as soon as the request is queued, before either callback.
		mHistoryQuery = false;
	}

	/**
	 * Uses the current query text as the location name, so the name follows what the field shows
	 * at call time.
	 */
	private void updateLocation(LatLng newLocation) {
		updateLocation(newLocation, mQueryView.getText().toString());
	}

	private void updateLocation(LatLng newLocation, String locationName) {
		// A null location, such as mNewLocation before any history tap, leaves the filter
		// unchanged. A null name keeps the previous name while still updating the coordinates.
		if (newLocation != null) {
			// Follow mode is switched off so that the chosen location is kept instead of being
			// replaced by the device position.
			StateManager.getInstance().setFollowMode(false);
			mFilter.setLatitude(newLocation.latitude);
			mFilter.setLongitude(newLocation.longitude);
			if (locationName != null) {
				mFilter.setLocationName(locationName);
			}
			LogHelper.d(this.getClass().getSimpleName(), "search new location: " + locationName);
		}
	}

	private void showNoLocationFoundAlert() {
		new AlertDialog.Builder(mActivity)
				.setMessage(R.string.filter_no_loc_found)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// The alert can outlive the fragment, so submitting only happens while the
						// fragment is still attached to its activity.
						if (isAdded()) {
							submitFilter();
						}
					}
				})
				.setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button cancels the dialog, so the cancel listener handles both the
						// button and a back-press dismissal.
						dialog.cancel();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_info)
				.show();
	}

	/**
	 * Copies the radius, clears the favorite flag and records the search before leaving. Listeners
	 * are notified last, after the back navigation has been requested, once the filter holds its
	 * final values.
	 */
	private void submitFilter() {
		mFilter.setSearchRadius(mCurrentRadius);
		mFilter.setIsFavorite(false);
		DataManager.getInstance().saveLocationSearch(mActivity,
				new Search(null, mFilter.getLocationName(), mFilter.getLatitude(), mFilter.getLongitude(), mStationType.getStationType()));
		mProgress.setVisibility(View.GONE);
		closeKeyboard();
		mActivity.onBackPressed();
		FilterManager.getInstance().notifyListeners();
	}

	@SuppressWarnings("unused")
	private void resetFilter() {
		mFilter.setSearchRadius(SettingsManager.getInstance().getSearchRadius());
		setRadius(mFilter.getSearchRadius());
		mFilter.setFuelStationTypeFilterArray(null);
		setChosen(mChosenFuelStationTypesView, 0);
		mFilter.setBrandFilterArray(null);
		setChosen(mChosenBrandsView, 0);
		mFilter.setFuelFilterArray(null);
		setChosen(mChosenFuelTypesView, 0);
		mFilter.setServiceFilterArray(null);
		setChosen(mChosenServicesView, 0);
	}

	private void closeKeyboard() {
		// Clearing focus fires the focus listener, which swaps back to the filter layout and
		// removes the action bar and back-press overrides.
		mQueryView.clearFocus();
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mQueryView.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
