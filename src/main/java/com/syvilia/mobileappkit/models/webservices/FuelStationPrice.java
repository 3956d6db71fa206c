/*
 * Gson model of one fuel price record for a station. It holds a category, currency and unit, a
 * current gross and net price with its timestamp, a matching pair of average prices with their own
 * timestamp, and a price source. Every field has a plain getter and setter with no checks, so
 * values are whatever the JSON or the caller supplies.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

public class FuelStationPrice {

    /**
     * JSON key "sstId" maps to the station id.
     */
    @SerializedName("sstId")
    private String mStationId;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("currency")
    private String mCurrency;

    @SerializedName("unit")
    private String mUnit;

    /**
     * Timestamps stay raw strings; nothing in this class parses or checks them.
     */
    @SerializedName("timestamp")
    private String mTimeStamp;

    /**
     * A price key missing from the JSON leaves its float at 0, which cannot be told apart from a
     * real zero price.
     */
    @SerializedName("priceGross")
    private float mPriceGross;

    @SerializedName("priceNet")
    private float mPriceNet;


    /**
     * The Avg fields mirror timestamp, priceGross and priceNet for an averaged price.
     */
    @SerializedName("timestampAvg")
    private String mTimeStampAvg;

    @SerializedName("priceGrossAvg")
    private float mPriceGrossAvg;

    @SerializedName("priceNetAvg")
    private float mPriceNetAvg;

    /**
     * Free text from the JSON; no values are defined here.
     */
    @SerializedName("priceSource")
    private String mPriceSource;


    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        mStationId = stationId;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    public float getPriceGross() {
        return mPriceGross;
    }

    public void setPriceGross(float priceGross) {
        mPriceGross = priceGross;
    }

    public float getPriceNet() {
        return mPriceNet;
    }

    public void setPriceNet(float priceNet) {
        mPriceNet = priceNet;
    }

    public String getTimeStampAvg() {
        return mTimeStampAvg;
    }

    public void setTimeStampAvg(String timeStampAvg) {
        mTimeStampAvg = timeStampAvg;
    }

    public float getPriceGrossAvg() {
        return mPriceGrossAvg;
    }

    public void setPriceGrossAvg(float priceGrossAvg) {
        mPriceGrossAvg = priceGrossAvg;
    }

    public float getPriceNetAvg() {
        return mPriceNetAvg;
    }

    public void setPriceNetAvg(float priceNetAvg) {
        mPriceNetAvg = priceNetAvg;
    }

    public String getPriceSource() {
        return mPriceSource;
    }

    public void setPriceSource(String priceSource) {
        mPriceSource = priceSource;
    }
}
