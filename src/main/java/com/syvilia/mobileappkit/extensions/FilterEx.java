package com.syvilia.mobileappkit.extensions;

import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.google.android.gms.maps.model.LatLng;

/**
 * Extension of the {@link Filter} with some new features
 */
public class FilterEx extends Filter implements Cloneable {

    //region Fields

    /**
     * The default latitude location to set for filters (Berlin, city center)
     */
    public static double DEFAULT_LAT = 52.519588d;
    /**
     * The default longitude location to set for filters (Berlin, city center)
     */
    public static double DEFAULT_LON = 13.404526d;

    //endregion

    //region Constructor

    /**
     * Constructor that takes a parent instance of a filter (Converter)
     *
     * @param pFilterCopy the parent filter instance
     */
    public FilterEx(Filter pFilterCopy) {
        // Copies every field from the given filter, but the copy is always marked as favorite,
        // whatever the source says.
        setId(pFilterCopy.getId());
        setSearchRadius(pFilterCopy.getSearchRadius());
        setName(pFilterCopy.getName());
        setLocationName(pFilterCopy.getLocationName());
        setLatitude(pFilterCopy.getLatitude());
        setLongitude(pFilterCopy.getLongitude());
        setType(pFilterCopy.getType());
        setIsFavorite(true);
        setAddedToFavoritesDate(pFilterCopy.getAddedToFavoritesDate());
        setServiceFilterArray(pFilterCopy.getServiceFilterArray());
        setFuelFilterArray(pFilterCopy.getFuelFilterArray());
        setBrandFilterArray(pFilterCopy.getBrandFilterArray());
        setFuelStationTypeFilterArray(pFilterCopy.getFuelStationTypeFilterArray());
    }

    /**
     * Empty constructor
     */
    public FilterEx() {
        // The search radius is read from the current settings at construction time. The location
        // starts at DEFAULT_LAT and DEFAULT_LON.
        setSearchRadius(SettingsManager.getInstance().getSearchRadius());
        setName("");
        setLocationName("");
        setLatitude(DEFAULT_LAT);
        setLongitude(DEFAULT_LON);
        setIsFavorite(false);
    }

    //endregion

    //region Public-Methods

    /**
     * Overridden default clone that does not throw an exception to avoid try-catch
     *
     * @return an instance of this
     */
    @Override
    public FilterEx clone() {
        FilterEx result = null;
        try {
            // super.clone() is a shallow field copy; it works because this class implements
            // Cloneable.
            result = (FilterEx) super.clone();
        } catch (CloneNotSupportedException pEx) {
            pEx.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the amount of service filters set
     *
     * @return amount of service filters
     */
    public int getServiceFilterArrayCount() {
        // Counts comma-separated entries: "a,b,c" gives 3 and null gives 0. An empty string gives
        // 1, and trailing empty entries are dropped, so "a,b," gives 2.
        if (getServiceFilterArray() != null) {
            return getServiceFilterArray().split(",").length;
        }
        return 0;
    }

    /**
     * Returns the amount of brand filters set
     *
     * @return amount of brand filters
     */
    public int getBrandFilterArrayCount() {
        // Same counting rules as getServiceFilterArrayCount.
        if (getBrandFilterArray() != null) {
            return getBrandFilterArray().split(",").length;
        }
        return 0;
    }

    /**
     * Returns the amount of fuel filters set
     *
     * @return amount of filters
     */
    public int getFuelFilterArrayCount() {
        // Same counting rules as getServiceFilterArrayCount.
        if (getFuelFilterArray() != null) {
            return getFuelFilterArray().split(",").length;
        }
        return 0;
    }


    /**
     * Returns the amount of fuel station type filters set
     *
     * @return amount of filters
     */
    public int getFuelStationTypeFilterCount() {
        // Same counting rules as getServiceFilterArrayCount.
        if (getFuelStationTypeFilterArray() != null) {
            return getFuelStationTypeFilterArray().split(",").length;
        }
        return 0;
    }

    /**
     * Splits on commas. A null field gives an empty array, never null.
     */
    public String[] getBrandFilterList() {
        String[] brandList;
        if (getBrandFilterArray() != null) {
            brandList = getBrandFilterArray().split(",");
        } else {
            brandList = new String[0];
        }
        return brandList;
    }

    /**
     * Same rules as getBrandFilterList.
     */
    public String[] getFuelFilterList() {
        String[] fuelList;
        if (getFuelFilterArray() != null) {
            fuelList = getFuelFilterArray().split(",");
        } else {
            fuelList = new String[0];
        }
        return fuelList;
    }

    /**
     * Same rules as getBrandFilterList.
     */
    public String[] getFuelStationTypeFilterList() {
        String[] typeList;
        if (getFuelStationTypeFilterArray() != null) {
            typeList = getFuelStationTypeFilterArray().split(",");
        } else {
            typeList = new String[0];
        }
        return typeList;
    }

    /**
     * Same rules as getBrandFilterList.
     */
    public String[] getServiceFilterList() {
        String[] serviceList;
        if (getServiceFilterArray() != null) {
            serviceList = getServiceFilterArray().split(",");
        } else {
            serviceList = new String[0];
        }
        return serviceList;
    }

    /**
     * Generates the default latitude longitude for initial searches
     *
     * @return the default latitude and longitude
     */
    public static LatLng generateDefaultLatLng() {
        // Builds a new LatLng on each call from DEFAULT_LAT and DEFAULT_LON. These are not final,
        // so the result follows their current values.
        return new LatLng(FilterEx.DEFAULT_LAT, FilterEx.DEFAULT_LON);
    }

    /**
     * Returns the lat lng from the parent filter
     *
     * @return the latlng for this search
     */
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    //endregion

}
