package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.Station;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Interface for the car wash station webservices.
 */
public interface WashStationsWebservice {
    public static final String PATH = "/WebservicesPoolNF/rest/carWashStationService/version=1";
    public static final String PATH_UPDATE = PATH + "/getUpdatedStations";

    /**
     * Same form as the fuel and service station updates. Only the path differs.
     */
    @FormUrlEncoded
    @POST(PATH_UPDATE)
    public void getUpdates(@Field("updatedSince") String timestamp, @Field("username") String username,
                           @Field("password") String password, Callback<ArrayList<Station>> callback);

    /**
     * Blocking variant that must not run on the main thread. Throws RetrofitError on failure.
     */
    @FormUrlEncoded
    @POST(PATH_UPDATE)
    public ArrayList<Station> getUpdates(@Field("updatedSince") String timestamp, @Field("username") String username,
                          @Field("password") String password);
}
