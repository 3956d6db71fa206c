/*
 * Holds one station's price, unit, currency and distance, with an optional Station, and orders
 * instances by price. A zero price reads back as NO_PRICE, so unpriced stations sort after priced
 * ones.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import com.syvilia.mobileappkit.Station;

public class StationPrice implements Comparable<StationPrice> {
    public static final int NO_PRICE = 99999;
    private String mStationId;
    private float mPrice;
    private float mDistance;
    private String mUnit;
    private String mCurrency;
    private Station mStation;

    /**
     * Unit and currency come before distance here, unlike the six-argument constructor; the
     * station is left null.
     */
    public StationPrice(String stationId, float price, String unit, String currency, float distance) {
        this(stationId, price, distance, unit, currency, null);
    }

    public StationPrice(String stationId, float price, float distance, String unit, String currency, Station station) {
        mStationId = stationId;
        mPrice = price;
        mDistance = distance;
        mUnit = unit;
        mCurrency = currency;
        mStation = station;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String mStationId) {
        this.mStationId = mStationId;
    }

    public float getPrice() {
        // Prices 0 and 1.5 read as 99999 and 1.5, so compareTo puts the 1.5 station first;
        // setPrice(0) also yields NO_PRICE.
        return mPrice == 0 ? NO_PRICE : mPrice;
    }

    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float mDistance) {
        this.mDistance = mDistance;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public Station getStation() {
        return mStation;
    }

    public void setStation(Station mStation) {
        this.mStation = mStation;
    }

    @Override
    public int compareTo(StationPrice stationPrice) {
        // Ascending by getPrice, not by the raw field.
        return Float.compare(this.getPrice(), stationPrice.getPrice());
    }
}
