/*
 * Holds one current filter per station type and lets the UI edit, save, default and remove these
 * filters. reset builds the map from each type's default filter id in SettingsManager, loaded
 * through DataManager, or from an empty filter that carries only the type. The instance is built
 * by init or getInstance(Context), and getInstance() throws until one of them has run.
 * SettingsManager.init must come first, because reset reads its preferences. The single listener
 * hears of changes only when notifyListeners is called.
 */
package com.syvilia.mobileappkit.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syvilia.mobileappkit.DKVApplication;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.filter.SaveFilterFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Filter Manager
 * 
 * 
 */
public class FilterManager {

	// global variables
	private static final String TAG = FilterManager.class.getSimpleName();
	/**
	 * After reset this holds an entry for every StationType value, and getFilter and both
	 * setFilter overloads rely on that entry being present.
	 */
	private Map<StationType, FilterEx> mFilters;
	private FilterManager.OnFilterChangedListener mListener;

	// initialization
	private static FilterManager ourInstance;

	public static boolean isInitializationNecessary() {
		return ourInstance == null;
	}

	/**
	 * Unlike getInstance(Context), this always builds a new instance, which drops the current
	 * filters and the registered listener.
	 */
	public static void init(Context ctx) {
		ourInstance = new FilterManager(ctx);
	}

	public static FilterManager getInstance() {
		if (ourInstance == null) {
			throw new IllegalStateException("call init first");
		}
		return ourInstance;
	}

	public static FilterManager getInstance(Context ctx) {
		if (ourInstance == null) {
			ourInstance = new FilterManager(ctx);
		}
		return ourInstance;
	}

	private FilterManager(Context ctx) {
		reset(ctx);
	}

	/**
	 * Replaces the whole map, so FilterEx objects handed out before this call are no longer the
	 * current filters.
	 */
	public void reset(Context ctx) {
		mFilters = new HashMap<StationType, FilterEx>();
		for (StationType type : StationType.values()) {
			long defaultFilter = SettingsManager.getInstance().getDefaultFilter(type);
			// The boxed Long constant is unboxed here, so the two values are compared as numbers.
			if (defaultFilter != SettingsManager.NO_DEFAULT_FILTER) {
				mFilters.put(type, new FilterEx(DataManager.getInstance().getFilterById(ctx, defaultFilter)));
			} else {
				FilterEx filter = new FilterEx();
				// Storing the type id lets setFilter(FilterEx) find the map key again through
				// StationType.getTypeById.
				filter.setType(type.getStationType());
				mFilters.put(type, filter);
			}
		}
	}

	public void cloneFilter(MainActivity activity, StationType type) {
		// The clone has its favourite flag cleared and takes the place of the type's map entry, so
		// the favourite button is shown inactive.
		FilterEx clone = mFilters.get(type).clone();
		clone.setIsFavorite(false);
		this.setFilter(clone);
		showFavoriteButtonInactive(activity);
	}

	private void showFavoriteButtonInactive(MainActivity activity) {
		// Phones show the favourite icon on the left button, and other devices show it on the
		// right.
		if (DeviceHelper.isPhone()) {
			activity.setLeftButtonImageRes(R.drawable.ico_fav_inactive);
		} else {
			activity.setRightButtonImageRes(R.drawable.ico_fav_inactive);
		}
	}

	public FilterEx getFilter(StationType type) {
		return mFilters.get(type);
	}

	/**
	 * Saves current filter value as favorite filter or saves favorite filter value.
	 *
	 * @param context calling context
	 * @param id id of the favorite filter, null if new filter should be created
     * @param type the current station type
     * @param name favorit name
	 */
	public void saveCurrentFilter(final Context context, final String name, StationType type, Long id) {
		// Copies the current values into a new Filter row. A null id lets insertOrReplace create a
		// row, while an existing id overwrites that row.
		FilterEx currentFilter = mFilters.get(type);
		// create db object
		Filter saveFilter = new Filter();
		saveFilter.setId(id);
		saveFilter.setSearchRadius(currentFilter.getSearchRadius());
		saveFilter.setName(name);
		saveFilter.setLocationName(currentFilter.getLocationName());
		saveFilter.setLatitude(currentFilter.getLatitude());
		saveFilter.setLongitude(currentFilter.getLongitude());
		saveFilter.setType(currentFilter.getType());
		saveFilter.setIsFavorite(true);
		// The favourite date is set to now on every save, also when an existing row is replaced.
		saveFilter.setAddedToFavoritesDate(new Date());
		saveFilter.setServiceFilterArray(currentFilter.getServiceFilterArray());
		saveFilter.setFuelFilterArray(currentFilter.getFuelFilterArray());
		saveFilter.setBrandFilterArray(currentFilter.getBrandFilterArray());
		saveFilter.setFuelStationTypeFilterArray(currentFilter.getFuelStationTypeFilterArray());
		// save favorite filter in db
		currentFilter.setId(((DKVApplication) context.getApplicationContext()).getDaoSession().getFilterDao().insertOrReplace(saveFilter));
		// The row id returned by insertOrReplace is written back, so later calls such as
		// setDefaultFilter use the stored id of this filter.
		currentFilter.setIsFavorite(true);
		currentFilter.setName(name);
    }

	public void notifyListeners() {
		if (mListener != null) {
			mListener.onFilterChanged();
		}
	}

	public ArrayList<FilterEx> getFilterArray() {
		return new ArrayList<FilterEx>(mFilters.values());
	}

	public void setListener(FilterManager.OnFilterChangedListener listener) {
		mListener = listener;
	}

	public boolean checkNameAvailability(Context context, String name) {
		// Returns true when DataManager finds no stored filter with this name.
		return DataManager.getInstance().getFilter(context, name) == null;
	}

	public void showNameIsMissingDialog(Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.error_no_name)
				.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void showNameAlreadyExistsDialog(Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.filter_error_duplicate_name)
				.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void setDefaultFilter(Context ctx, final StationType type) {
		// When a default already exists, the user confirms the overwrite first. Both paths store
		// the id of this type's current filter.
		if (SettingsManager.getInstance().getDefaultFilter(type) != SettingsManager.NO_DEFAULT_FILTER) {
			new AlertDialog.Builder(ctx).setMessage(R.string.dialog_overwrite_default_filter)
					.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The id is read when Yes is tapped, so it belongs to whichever filter
							// is current at that moment.
							SettingsManager.getInstance().setDefaultFilter(mFilters.get(type).getId(), type);
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			SettingsManager.getInstance().setDefaultFilter(mFilters.get(type).getId(), type);
		}
	}

	public void updateFilter(Context context, Filter filter) {
		((DKVApplication)context.getApplicationContext()).getDaoSession().getFilterDao().update(filter);
	}

	public void setFilter(Filter filter) {
		// Copies every field into the existing map entry rather than replacing it, so code that
		// holds that FilterEx sees the new values.
		FilterEx selectedFilter = mFilters.get(StationType.getTypeById(filter.getType()));

		selectedFilter.setBrandFilterArray(filter.getBrandFilterArray());
		selectedFilter.setFuelFilterArray(filter.getFuelFilterArray());
		selectedFilter.setSearchRadius(filter.getSearchRadius());
		selectedFilter.setLatitude(filter.getLatitude());
		selectedFilter.setLongitude(filter.getLongitude());
		selectedFilter.setName(filter.getName());
		selectedFilter.setIsFavorite(filter.getIsFavorite());
		selectedFilter.setLocationName(filter.getLocationName());
		selectedFilter.setFuelStationTypeFilterArray(filter.getFuelStationTypeFilterArray());
		selectedFilter.setServiceFilterArray(filter.getServiceFilterArray());
		selectedFilter.setId(filter.getId());
		selectedFilter.setType(filter.getType());
		selectedFilter.setAddedToFavoritesDate(filter.getAddedToFavoritesDate());
    }

	public void setFilter(FilterEx filter) {
		// Replaces the entry object, using the filter's own type to choose the key.
		mFilters.put(StationType.getTypeById(filter.getType()), filter);
	}

	/**
	 * Shows dialog if current filter should be saved as favorite filter or deleted if it already is a favorite.
	 *
	 * @param activity calling activity
	 */
	public void showFavoriteDialog(final MainActivity activity, final StationType type) {
		showFavoriteDialog(activity, type, getFilter(type));
    }

	public void showFavoriteDialog(final MainActivity activity, final StationType type, final Filter filter) {
		// A favourite leads to a removal prompt, and any other filter opens SaveFilterFragment
		// prefilled with its location name.
		if (filter.getIsFavorite()) {
			// remove current filter from favorites
            String msg = filter.getName().concat(": ").concat(activity.getString(R.string.dialog_remove_filter));
			// The dialog is posted to the UI thread, so this method may be called from another
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(activity).setMessage(msg)
							.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
							.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletes the stored favourite and clears the flag on the
									// filter that was passed in, which may not be the current one.
									DataManager.getInstance().deleteFavoriteLocation(activity, filter.getId(), type);
									filter.setIsFavorite(false);
									showFavoriteButtonInactive(activity);
									filter.setIsFavorite(false);
									dialog.cancel();
									// The map is rebuilt for all types only when the deleted
									// filter is the current one. For example, removing the current
									// favourite with id 5 for this type triggers reset and then
									// notifyListeners.
									if (filter.getId().equals(getFilter(type).getId())) {
										reset(activity);
									}
									notifyListeners();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			});
		} else {
			// open save filter dialog
			activity.addFragmentToContent(SaveFilterFragment.newInstance(type, filter.getLocationName()));
		}
	}

	/**
	 *
	 * Callback for filter changes
	 *
	 *
	 */
	public interface OnFilterChangedListener {

		/** called when filter values have changed **/
		void onFilterChanged();
	}
}
