/*
 * Retrofit declarations for three station categories: fuel, vehicle service and car wash. Each
 * category has a call for the full list and one for changes since a timestamp, and there is also a
 * price query. The station calls block and return the parsed object, so they belong on a
 * background thread, while getPrices comes in both a Callback form and a blocking form. Every
 * request is a form-encoded POST that carries username and password as fields.
 */
package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.AllStations;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.models.webservices.UpdatedStations;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Interface for the commonly used web-services
 */
public interface StationsWebservice {
    /**
     * Every path below builds on this base, and the station paths end in the category as their
     * last segment.
     */
    public static final String PATH = "/WebservicesPoolNF/rest/stationService/1";
    public static final String PATH_UPDATED_FUEL_SERVICES = PATH + "/getUpdatedStations/FUELSERVICES";
    public static final String PATH_ALL_FUEL_SERVICES = PATH + "/getAllNovofleetStations/FUELSERVICES";

    public static final String PATH_UPDATED_VEHICLE_SERVICES = PATH + "/getUpdatedStations/VEHICLESERVICES";
    public static final String PATH_ALL_VEHICLE_SERVICES = PATH + "/getAllNovofleetStations/VEHICLESERVICES";

    public static final String PATH_UPDATED_CARWASH_STATIONS = PATH + "/getUpdatedStations/CARWASHSTATIONS";
    public static final String PATH_ALL_CARWASH_STATIONS = PATH + "/getAllNovofleetStations/CARWASHSTATIONS";

    /**
     * Both getPrices overloads post here.
     */
    public static final String PATH_LATEST_STATION_PRICES = PATH + "/getLatestStationPrices";



    /**
     * updatedSince is a long here and is sent as its decimal digits, whereas the other station
     * interfaces send it as a String.
     */
    @FormUrlEncoded
    @POST(PATH_UPDATED_VEHICLE_SERVICES)
    public UpdatedStations getUpdatedVehicleServices(@Field("updatedSince") long timestamp, @Field("username") String username,
                           @Field("password") String password);

    /**
     * Takes no timestamp and returns the full set as AllStations, unlike the delta call, which
     * returns UpdatedStations.
     */
    @FormUrlEncoded
    @POST(PATH_ALL_VEHICLE_SERVICES)
    public AllStations getAllVehicleServices(@Field("username") String username,
                                              @Field("password") String password);

    @FormUrlEncoded
    @POST(PATH_UPDATED_FUEL_SERVICES)
    public UpdatedStations getUpdatedFuelServices(@Field("updatedSince") long timestamp, @Field("username") String username,
                           @Field("password") String password);

    @FormUrlEncoded
    @POST(PATH_ALL_FUEL_SERVICES)
    public AllStations getAllFuelServices(@Field("username") String username,
                                                 @Field("password") String password);


    /**
     * The carwash pair matches the fuel and vehicle pairs and differs from them only in its paths.
     */
    @FormUrlEncoded
    @POST(PATH_UPDATED_CARWASH_STATIONS)
    public UpdatedStations getUpdatedCarwashStations(@Field("updatedSince") long timestamp, @Field("username") String username,
                           @Field("password") String password);

    @FormUrlEncoded
    @POST(PATH_ALL_CARWASH_STATIONS)
    public AllStations getAllCarwashStations(@Field("username") String username,
                                                 @Field("password") String password);


    /**
     * The station IDs go as a single sstIds string, and withAveragePrices is sent as true or
     * false.
     */
    @FormUrlEncoded
    @POST(PATH_LATEST_STATION_PRICES)
    public void getPrices(@Field("sstIds") String stationIds,
                          @Field("oldestPriceDate") int agelimit,
                          @Field("currency") String currency,
                          @Field("withAveragePrices") boolean withAveragePrices,
                          @Field("username") String username,
                          @Field("password") String password, Callback<ArrayList<FuelStationPrice>> callback);

    /**
     * Sends the same request as the callback form but blocks the caller until the list is parsed.
     */
    @FormUrlEncoded
    @POST(PATH_LATEST_STATION_PRICES)
    public ArrayList<FuelStationPrice> getPrices(@Field("sstIds") String stationIds,
                                                 @Field("oldestPriceDate") int agelimit,
                                                 @Field("currency") String currency,
                                                 @Field("withAveragePrices") boolean withAveragePrices,
                                                 @Field("username") String username,
                                                 @Field("password") String password);
}
