/*
 * Retrofit declarations for station updates and station prices, each offered twice. With a
 * Callback the call runs in the background and returns nothing; without one it blocks the calling
 * thread and returns the parsed list. Every parameter, the credentials included, goes as a
 * form-encoded POST field.
 */
package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.models.webservices.Station;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Interface for the fuel station webservices.
 */
public interface FuelStationsWebservice {
    public static final String PATH = "/WebservicesPoolNF/rest/adv/fuelStationService/version=1";
    public static final String PATH_UPDATE = PATH + "/getUpdatedStations";
    public static final String PATH_PRICES_OLD = PATH + "/getNovofleetFuelStationPrice";
    public static final String PATH_PRICES = PATH + "/getCurrentNovofleetFuelStationPrice";

    /**
     * updatedSince is sent as a String here, unlike the long used in StationsWebservice.
     */
    @FormUrlEncoded
    @POST(PATH_UPDATE)
    public void getUpdates(@Field("updatedSince") String timestamp, @Field("username") String username,
                           @Field("password") String password, Callback<ArrayList<Station>> callback);

    /**
     * Blocks until the response arrives, so on Android it has to be called off the main thread.
     */
    @FormUrlEncoded
    @POST(PATH_UPDATE)
    public ArrayList<Station> getUpdates(@Field("updatedSince") String timestamp, @Field("username") String username,
                          @Field("password") String password);


    /**
     * The callback variant posts to PATH_PRICES_OLD, while the blocking variant below posts to
     * PATH_PRICES.
     */
    @FormUrlEncoded
    @POST(PATH_PRICES_OLD)
    public void getPrices(@Field("sstIds") String stationIds, @Field("oldestPriceDate") int agelimit,
                          @Field("currency") String currency, @Field("username") String username,
                          @Field("password") String password, Callback<ArrayList<FuelStationPrice>> callback);

    @FormUrlEncoded
    @POST(PATH_PRICES)
    public ArrayList<FuelStationPrice> getPrices(@Field("sstIds") String stationIds, @Field("oldestPriceDate") int agelimit,
                           @Field("currency") String currency, @Field("username") String username,
                           @Field("password") String password);
}
