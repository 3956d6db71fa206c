/*
 * Gson model of the address fields from a reverse geocoding reply that
 * ReverseGeoLocation.getFormattedAddress reads: road, pedestrian, house number, and the place
 * fields city, town, village and state. All are plain strings with unchecked getters and setters.
 * A key missing from the JSON leaves its field null, which the formatter treats as absent.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

public class ReverseGeoLocationAddress {

    @SerializedName("road")
    private String mRoad;

    /**
     * The formatter reads this together with road and appends both with no separator when both are
     * set.
     */
    @SerializedName("pedestrian")
    private String mPedestrian;

    @SerializedName("house_number")
    private String mHouseNumber;

    @SerializedName("city")
    private String mCity;

    @SerializedName("town")
    private String mTown;

    @SerializedName("village")
    private String mVillage;

    @SerializedName("state")
    private String mState;

    public String getRoad() {
        return mRoad;
    }

    public void setRoad(String road) {
        mRoad = road;
    }

    public String getPedestrian() {
        return mPedestrian;
    }

    public void setPedestrian(String pedestrian) {
        mPedestrian = pedestrian;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        mHouseNumber = houseNumber;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getTown() {
        return mTown;
    }

    public void setTown(String town) {
        mTown = town;
    }

    public String getVillage() {
        return mVillage;
    }

    public void setVillage(String village) {
        mVillage = village;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }
}
