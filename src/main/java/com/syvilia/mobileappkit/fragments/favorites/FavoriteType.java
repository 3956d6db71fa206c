/*
 * Maps each favorites category to a fixed numeric id, used to store and look up a favorite's type,
 * and to a string resource for its label. Static helpers translate between these ids, the enum and
 * StationType, and SEARCHES has no station counterpart.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;

public enum FavoriteType {
    SEARCHES(0, R.string.fav_search), FUEL_STATIONS(1, R.string.ab_gas_station),
    SERVICE_STATIONS(2, R.string.ab_service_station), WASH_STATIONS(3, R.string.menu_wash);

    private int mStringId;
    private int mTypeId;

    FavoriteType(int typeId, int stringId) {
        mTypeId = typeId;
        mStringId = stringId;
    }

    public int getStringId() {
        return mStringId;
    }

    public int getTypeId() {
        return mTypeId;
    }

    /**
     * Scans the four constants in order and returns null when no id matches, for example for 4 or
     * -1.
     */
    public static FavoriteType getById(int typeId) {
        for (FavoriteType type : FavoriteType.values()) {
            if (type.getTypeId() == typeId) {
                return type;
            }
        }
        return null;
    }

    /**
     * Resolves the stored id through getById first, then maps the three station categories.
     * SEARCHES (id 0) falls through to default and yields null.
     */
    public static StationType favoriteTypeToStationType(int type) {
        StationType result = null;
        FavoriteType favType = getById(type);
        switch (favType) {
            case SERVICE_STATIONS:
                result = StationType.SERVICE_STATION;
                break;
            case FUEL_STATIONS:
                result = StationType.FUEL_STATION;
                break;
            case WASH_STATIONS:
                result = StationType.WASH_STATION;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Maps the three station kinds back to their favorite categories; any other StationType leaves
     * the result null.
     */
    public static FavoriteType stationTypeToFavoriteType(StationType stationType) {
        FavoriteType result = null;
        switch (stationType) {
            case SERVICE_STATION:
                result = FavoriteType.SERVICE_STATIONS;
                break;
            case FUEL_STATION:
                result = FavoriteType.FUEL_STATIONS;
                break;
            case WASH_STATION:
                result = FavoriteType.WASH_STATIONS;
                break;
        }
        return result;
    }
}
