/*
 * Gson model pairing a service line value, from JSON key "serviceLine", with a country string;
 * both are plain strings with unchecked getters and setters.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

public class ServiceLineEntry {

    @SerializedName("serviceLine")
    private String mNumber;

    @SerializedName("country")
    private String mCountry;


    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }
}
