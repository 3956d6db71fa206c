/*
 * Gson model of a reverse geocoding result: coordinates plus a ReverseGeoLocationAddress, from
 * which getFormattedAddress builds a short "street number, place" line.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

public class ReverseGeoLocation {

    @SerializedName("lat")
    private double mLatitude;

    @SerializedName("lon")
    private double mLongitude;

    @SerializedName("address")
    private ReverseGeoLocationAddress mAddress;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public ReverseGeoLocationAddress getAddress() {
        return mAddress;
    }

    public void setAddress(ReverseGeoLocationAddress address) {
        mAddress = address;
    }

    /**
     * Returns "" when there is no address. Example: road "High St", house number "12", city null,
     * town "Oakville" gives "High St 12, Oakville". With no street text and city "Paris", no
     * separator is added and the result is "Paris".
     */
    public String getFormattedAddress() {
        StringBuilder sb = new StringBuilder();
        if (getAddress() == null) {
            return sb.toString();
        }
        // If both road and pedestrian are set, they are appended back to back with no separator.
        if (getAddress().getRoad() != null) {
            sb.append(getAddress().getRoad());
        }
        if (getAddress().getPedestrian() != null) {
            sb.append(getAddress().getPedestrian());
        }
        // The house number is added only after street text, so a number alone never opens the
        // line.
        if (sb.length() > 0 && getAddress().getHouseNumber() != null) {
            sb.append(" ");
            sb.append(getAddress().getHouseNumber());
        }
        if (sb.length() > 0) {
            sb.append(", ");
        }
        if (getAddress().getCity() != null) {
            sb.append(getAddress().getCity());
        } else if (getAddress().getTown() != null) {
            sb.append(getAddress().getTown());
        } else if (getAddress().getVillage() != null) {
            sb.append(getAddress().getVillage());
        } else if (getAddress().getState() != null) {
            sb.append(getAddress().getState());
        } else if (sb.length() > 0) {
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }
}
