package com.syvilia.mobileappkit.enums;

/**
 * Ids 0 to 2 are the values taken by getTypeById and getTrackingName.
 */
public enum StationType {

    /**
     * Fuel station service type
     */
    FUEL_STATION(0),
    /**
     * Service station service type
     */
    SERVICE_STATION(1),
    /**
     * Wash station service type
     */
    WASH_STATION(2);

    //region Fields

    private int mTypeId;

    //endregion

    //region Constructors

    /**
     * Stationtype from integer constructor
     *
     * @param pType A value which identifies a specific station type
     */
    StationType(int pType) {
        mTypeId = pType;
    }

    //endregion

    //region Public-Methods

    /**
     * Get the {@link StationType} as int
     *
     * @return int value of {@link StationType}
     */
    public int getStationType() {
        return mTypeId;
    }

    /**
     * Returns the station type for a given integer
     *
     * @param pType The type id
     * @return The station type enum
     */
    public static StationType getTypeById(int pType) {
        // Linear scan over all constants. An id with no matching constant gives null.
        for (StationType type : values()) {
            if (type.getStationType() == pType) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the tracking station name based on the service type id
     *
     * @param pType The type id
     * @return Name of station
     */
    public static String getTrackingName(int pType, boolean pPlural) {
        // Plural adds a suffix, e.g. "Tankstelle" becomes "Tankstellen". The wash name ignores
        // pPlural. FUEL_STATION is handled by the default branch.
        switch (getTypeById(pType)) {
            case WASH_STATION:
                return "Fahrzeugw&#228;sche";
            case SERVICE_STATION:
                return "Servicestation" + (pPlural ? "en" : "");
            default:
                return "Tankstelle" + (pPlural ? "n" : "");
        }
    }

    //endregion

}
