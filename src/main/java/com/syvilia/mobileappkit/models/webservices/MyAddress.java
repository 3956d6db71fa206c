/*
 * Gson model of address parts from a geocoding response that can build a one-line, comma-separated
 * address. It is Serializable so that GeoLocation can write it into a Parcel. getAddress chooses a
 * fallback for the street and the place, chk appends each part that is present followed by ", ",
 * and the final separator is then cut off.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyAddress implements Serializable {

    @SerializedName("city")
    private String mCity;

    @SerializedName("city_district")
    private String mCityDistrict;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("village")
    private String mVillage;

    @SerializedName("state")
    private String mState;

    @SerializedName("town")
    private String mTown;

    @SerializedName("hamlet")
    private String mHamlet;

    @SerializedName("suburb")
    private String mSuburb;

    @SerializedName("road")
    private String mRoad;

    @SerializedName("house_number")
    private String mHouseNumber;

    @SerializedName("pedestrian")
    private String mPedestrian;

    /**
     * Parts in order: road or else pedestrian, house number, then the first non-null of city,
     * town, village and hamlet, then state and country; suburb and city district are not used.
     * Example: road "Main St", house number "5", city null, town "Oakville", state null, country
     * "Canada" gives "Main St, 5, Oakville, Canada".
     */
    public String getAddress() {
        String loc = new StringBuilder().
                append(chk(mRoad == null ? mPedestrian : mRoad)).
                append(chk(mHouseNumber)).
                append(chk(mCity != null ? mCity : (mTown) != null ? mTown : (mVillage) != null ? mVillage : (mHamlet))).
                append(chk(mState)).
                append(chk(mCountry)).toString();
        // Every non-empty result ends with ", ", so cutting two characters removes it. The empty
        // check matters because substring(0, -2) would throw.
        return loc.isEmpty() ? loc : loc.substring(0, loc.length() - 2);
    }

    /**
     * Returns "" for null, otherwise the value plus ", "; an empty-string value still adds the
     * separator.
     */
    private String chk(String value) {
        StringBuilder out = new StringBuilder();
        if (value != null) {
            out.append(value).append(comma());
        }
        return out.toString();
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCityDistrict() {
        return mCityDistrict;
    }

    public void setCityDistrict(String cityDistrict) {
        mCityDistrict = cityDistrict;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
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

    public String getTown() {
        return mTown;
    }

    public void setTown(String town) {
        mTown = town;
    }

    public String getHamlet() {
        return mHamlet;
    }

    public void setHamlet(String hamlet) {
        mHamlet = hamlet;
    }

    public String getSuburb() {
        return mSuburb;
    }

    public void setSuburb(String suburb) {
        mSuburb = suburb;
    }

    public String getRoad() {
        return mRoad;
    }

    public void setRoad(String road) {
        mRoad = road;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        mHouseNumber = houseNumber;
    }

    public String getPedestrian() {
        return mPedestrian;
    }

    public void setPedestrian(String pedestrian) {
        mPedestrian = pedestrian;
    }

    private String comma() {
        return ", ";
    }
}
