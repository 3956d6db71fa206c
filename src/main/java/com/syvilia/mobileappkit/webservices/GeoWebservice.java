/*
 * Retrofit declarations for turning coordinates into an address and free text into candidate
 * locations. Every call is asynchronous and reports through a Callback.
 */
package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.GeoLocation;
import com.syvilia.mobileappkit.models.webservices.ReverseGeoLocation;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * This Interface is used to decode / encode address / gps coordinates to human readable text and vice-versa
 * It uses nominatim webservice from openstreetmap
 */
public interface GeoWebservice {
    /**
     * Read from the system property once, when the interface is initialised, with the default used
     * if the property is unset. WebserviceFactory's one-argument createService does not use this
     * value, so pass it to an overload that takes the URL.
     */
    static final String API_URL = System.getProperty("geocoder.url", "https://nominatim.openstreetmap.org");
    static final String PATH_REVERSE = "/reverse?format=json&zoom=18&addressdetails=1";
    static final String PATH_SEARCH = "/search?format=json&addressdetails=1";

    @GET(PATH_REVERSE)
    public void decodeLocation(@Query("lat") double latitude, @Query("lon") double longitude,
                               Callback<ReverseGeoLocation> callback);

    @GET(PATH_SEARCH)
    public void decodeQuery(@Query("q") String query, @Query("accept-language") String locale,
                             Callback<ArrayList<GeoLocation>> callback);

    /**
     * Same search as above, without the accept-language parameter.
     */
    @GET(PATH_SEARCH)
    public void decodeQuery(@Query("q") String query, Callback<ArrayList<GeoLocation>> callback);
}
