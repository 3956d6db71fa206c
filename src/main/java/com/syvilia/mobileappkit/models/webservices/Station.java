/*
 * Plain data object for one station as Gson parses it from a web service response. Each field is
 * bound to a JSON key through @SerializedName, and the class has getters but no setters.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Station {

    /**
     * Gson matches the JSON key given in the annotation, not the field name. Renaming a field
     * keeps parsing working, but changing a key string does not.
     */
    @SerializedName("stationId")
    private String mStationId;

    @SerializedName("name1")
    private String mName1;

    @SerializedName("name2")
    private String mName2;

    @SerializedName("name3")
    private String mName3;

    @SerializedName("name4")
    private String mName4;

    /**
     * The coordinates are primitives, so a missing key leaves them at 0.0 instead of null.
     */
    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    /**
     * The validity bounds are primitives as well, so an absent key reads as 0.
     */
    @SerializedName("validFrom")
    private long mValidFrom;

    @SerializedName("validTill")
    private long mValidTill;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("zipCode")
    private String mZipCode;

    @SerializedName("city")
    private String mCity;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("fax")
    private String mFax;

    @SerializedName("brand")
    private String mBrand;

    /**
     * This is null when the response has no features key. getFeatures returns this same list and
     * does not copy it.
     */
    @SerializedName("features")
    private List<String> mFeatures;

    public String getStationId() {
        return mStationId;
    }

    public String getName1() {
        return mName1;
    }

    public String getName2() {
        return mName2;
    }

    public String getName3() {
        return mName3;
    }

    public String getName4() {
        return mName4;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public long getValidFrom() {
        return mValidFrom;
    }

    public long getValidTill() {
        return mValidTill;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getFax() {
        return mFax;
    }

    public String getBrand() {
        return mBrand;
    }

    public List<String> getFeatures() {
        return mFeatures;
    }
}
