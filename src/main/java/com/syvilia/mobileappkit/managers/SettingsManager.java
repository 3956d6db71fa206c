package com.syvilia.mobileappkit.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.LogHelper;

/**
 * 
 * Settings Manager
 * 
 * 
 */
public class SettingsManager {

	// global variables
	public static final String TAG = SettingsManager.class.getSimpleName();
	/**
	 * Name of the preferences file; renaming it would orphan all stored settings.
	 */
	public static final String PREFERENCES = "dkv_settings";
	public static final String KEY_SEARCHRADIUS = "key_searchradius";
	public static final String KEY_DISPLAYTYPE = "key_displaytype";
	public static final String KEY_FUELTYPE = "key_fueltype";
	public static final String KEY_SHOWPRICES = "key_showprices";
	public static final String KEY_PRICEDISPLAY = "key_pricedisplay";
	public static final String KEY_USELOCALCURRENCY = "key_uselocalcurrency";
	public static final String KEY_PRICEAGE = "key_priceage";
	public static final String KEY_SORTINGTYPE = "key_sortingtype";
	public static final String KEY_TRAFFIC_ENABLED = "key_traffic";
	public static final String KEY_DEFAULT_FILTER = "key_default_filter";
	/**
	 * Sentinel stored when a type has no default filter. getDefaultFilter returns it when the key
	 * is absent.
	 */
	public static final Long NO_DEFAULT_FILTER = -1L;
	private PriceDisplay mPriceDisplay;
	private SharedPreferences mPreferences;
	private boolean mUseLocalCurrency;
	private int mSearchRadius;
	private int mPriceAge;
	private DisplayType mDisplayType;
	private String mFuelType;
	private boolean mShowPrices;
	private Context mContext;
	private SortingType mSortingType;
	private boolean mShowTrafficInfo;

	// initialization
	private static SettingsManager ourInstance = new SettingsManager();

	/**
	 * 
	 * @return Instance specific to this process
	 */
	public static SettingsManager getInstance() {
		return ourInstance;
	}

	private SettingsManager() {
		// Private default constructor
	}

	/**
	 * Opens the SharedPreferences used for the settings.
	 * 
	 * @param context
	 *            calling context
	 */
	public void init(Context context) {
		// Must run before load, save or any default filter access, because those use mPreferences.
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Loads the settings
	 */
	public void load() {
		// Defaults for a first start: radius 10000, "diesel", prices shown, price age 14, map
		// display, gross prices and sorting by price.
		mSearchRadius = mPreferences.getInt(KEY_SEARCHRADIUS, 10000);
		// Enums are stored by ordinal. Reordering constants changes what stored values mean, and a
		// stored index outside the range throws ArrayIndexOutOfBoundsException.
		mDisplayType = DisplayType.values()[mPreferences.getInt(KEY_DISPLAYTYPE, DisplayType.MAP.ordinal())];
		mFuelType = mPreferences.getString(KEY_FUELTYPE, "diesel");
		mShowPrices = mPreferences.getBoolean(KEY_SHOWPRICES, true);
		mPriceDisplay = PriceDisplay.values()[mPreferences.getInt(KEY_PRICEDISPLAY, PriceDisplay.GROSS.ordinal())];
		mUseLocalCurrency = mPreferences.getBoolean(KEY_USELOCALCURRENCY, false);
		mPriceAge = mPreferences.getInt(KEY_PRICEAGE, 14);
		mSortingType = SortingType.values()[mPreferences.getInt(KEY_SORTINGTYPE, SortingType.PRICE.ordinal())];
		// The traffic flag is written directly by setShowTrafficInfo, not by save.
		mShowTrafficInfo = mPreferences.getBoolean(KEY_TRAFFIC_ENABLED, false);
		LogHelper.d(TAG, "preferences loaded");
	}

	/**
	 * Saves the settings
	 */
	public void save() {

		// apply writes in the background; the in-memory fields are already current.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(KEY_SEARCHRADIUS, mSearchRadius);
		editor.putInt(KEY_DISPLAYTYPE, mDisplayType.ordinal());
		editor.putString(KEY_FUELTYPE, mFuelType);
		editor.putBoolean(KEY_SHOWPRICES, mShowPrices);
		editor.putInt(KEY_PRICEDISPLAY, mPriceDisplay.ordinal());
		editor.putBoolean(KEY_USELOCALCURRENCY, mUseLocalCurrency);
		editor.putInt(KEY_PRICEAGE, mPriceAge);
		editor.putInt(KEY_SORTINGTYPE, mSortingType.ordinal());
		editor.apply();
		LogHelper.d(TAG, "preferences saved");
	}

	/**
	 * Get Search Radius
	 * 
	 * @return Search radius
	 */
	public int getSearchRadius() {
		return mSearchRadius;
	}

	/**
	 * Set Search Radius
	 * 
	 * @param searchRadius
	 *            new searchRadius
	 */
	public void setSearchRadius(int searchRadius) {
		mSearchRadius = searchRadius;
	}

	/**
	 * Get Display Type
	 * 
	 * @return Display Type
	 */
	public DisplayType getDisplayType() {
		return mDisplayType;
	}

	/**
	 * Set Display Type
	 * 
	 * @param displayType
	 */
	public void setDisplayType(DisplayType displayType) {
		mDisplayType = displayType;
	}

	public void setDisplayType(int index) {
		// The index must be within values(): 0 is MAP and 1 is LIST.
		mDisplayType = DisplayType.values()[index];
	}

	/**
	 * Get Fuel Type
	 * 
	 * @return Fuel Type
	 */
	public String getFuelType() {
		return mFuelType;
	}

	/**
	 * Set Fuel Type
	 * 
	 * @param fuelType
	 */
	public void setFuelType(String fuelType) {
		mFuelType = fuelType;
	}

	/**
	 * Are Prices Shown in App?
	 *
	 * @return showPrices prices are shown
	 */
	public boolean isShowPrices() {
		return mShowPrices;
	}

	/**
	 * Set to show prices in app or not
	 *
	 * @param showPrices value
	 */
	public void setShowPrices(boolean showPrices) {
		mShowPrices = showPrices;
	}

	/**
	 * Get Price Display Type
	 * 
	 * @return Price Display Type
	 */
	public PriceDisplay getPriceDisplay() {
		return mPriceDisplay;
	}

	/**
	 * Set Price Display Type
	 * 
	 * @param priceDisplay
	 */
	public void setPriceDisplay(PriceDisplay priceDisplay) {
		mPriceDisplay = priceDisplay;
	}

	public void setPriceDisplay(int index) {
		// The index must be within values(): 0 is GROSS and 1 is NET.
		mPriceDisplay = PriceDisplay.values()[index];
	}

	/**
	 * Use Local Currency?
	 * 
	 * @return Local Currency is used
	 */
	public boolean isUseLocalCurrency() {
		return mUseLocalCurrency;
	}

	/**
	 * Set local Currency
	 * 
	 * @param useLocalCurrency
	 */
	public void setUseLocalCurrency(boolean useLocalCurrency) {
		mUseLocalCurrency = useLocalCurrency;
	}

	/**
	 * Gets currently used Currency
	 *
	 * @return local currency (SLW) or EUR
	 */
	public String getCurrency() {
		// Returns the currency code chosen by the local currency flag.
		if (isUseLocalCurrency()) {
			return "SLW";
		} else {
			return "EUR";
		}
	}

	public int getPriceAge() {
		return mPriceAge;
	}

	public void setPriceAge(int priceAge) {
		mPriceAge = priceAge;
	}

	public SortingType getSortingType() {
		return mSortingType;
	}

	public void setSortingType(SortingType sortingType) {
		mSortingType = sortingType;
	}

	public void setSortingType(int index) {
		// The index must be within values(): 0 is PRICE and 1 is DISTANCE.
		mSortingType = SortingType.values()[index];
	}

	/**
	 * Display type enum
	 * 
	 */
	public enum DisplayType {

		/** Map **/
		MAP(R.string.settings_result_map),

		/** List **/
		LIST(R.string.settings_result_list);

		private int mLabelResource;

		DisplayType(int labelResource) {
			mLabelResource = labelResource;
		}

		public int getLabelResource() {
			return mLabelResource;
		}
	}

	/**
	 * Price Display Type enum
	 * 
	 */
	public enum PriceDisplay {

		/** Gross **/
		GROSS(R.string.settings_currency_type_brutto),

		/** Net **/
		NET(R.string.settings_currency_type_netto);

		private int mLabelResource;

		PriceDisplay(int labelResource) {
			mLabelResource = labelResource;
		}

		public int getLabelResource() {
			return mLabelResource;
		}
	}

	/**
	 * Sorting Type enum
	 * 
	 */
	public enum SortingType {

		/** Price **/
		PRICE(R.string.settings_sorting_price),

		/** Distance **/
		DISTANCE(R.string.settings_sorting_distance);

		private int mLabelResource;

		SortingType(int labelResource) {
			mLabelResource = labelResource;
		}

		public int getLabelResource() {
			return mLabelResource;
		}
	}

	public void setShowTrafficInfo(boolean show) {
		mShowTrafficInfo = show;
		// Persisted immediately, unlike the fields written by save.
		mPreferences.edit().putBoolean(KEY_TRAFFIC_ENABLED, show).apply();
	}

	public boolean isShowTrafficInfo() {
		return mShowTrafficInfo;
	}

	/**
	 *
	 * Sorting Type enum for favorites screen
	 *
	 */
	public enum FavoritesSortingType {

		/** Name **/
		NAME(R.string.list_favourits_name),
		/** Date **/
		DATE(R.string.list_favourits_date);

		private int mLabelResource;

		FavoritesSortingType(int labelResource) {
			mLabelResource = labelResource;
		}

		public int getLabelResource() {
			return mLabelResource;
		}
	}

	public long getDefaultFilter(StationType type) {
		// One key per station type. For FUEL_STATION the key is "key_default_filter" +
		// "FUEL_STATION" = "key_default_filterFUEL_STATION".
		return mPreferences.getLong(KEY_DEFAULT_FILTER + type.name(), NO_DEFAULT_FILTER);
	}

	public void setDefaultFilter(long id, StationType type) {
		// Written immediately, independent of save.
		mPreferences.edit().putLong(KEY_DEFAULT_FILTER + type.name(), id).apply();
	}
}
