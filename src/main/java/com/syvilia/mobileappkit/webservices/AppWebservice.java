/*
 * Retrofit declarations for fetching a news feed and a service line. Each call is asynchronous and
 * hands its parsed result to the given Callback.
 */
package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.FeedResult;
import com.syvilia.mobileappkit.models.webservices.ServiceLineEntry;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Interface for the commonly used webservices, like news and service-line
 */
public interface AppWebservice {
    public static final String PATH = "/WebservicesPoolNF/rest/appService/version=1";
    String PATH_SERVICELINE = PATH + "/phonenumbers/getNovofleetServiceLine";
    /**
     * Stands alone rather than building on PATH, and already carries its own query string.
     */
    String PATH_NEWS = "/portal/de/presse/-/asset_publisher/rwoSpaIzRnSd/rss?p_p_cacheability=cacheLevelFull";

    @GET(PATH_NEWS)
    public void getNews(Callback<FeedResult> callback);

    /**
     * The coordinates, locale and auth value are sent as URL query parameters.
     */
    @GET(PATH_SERVICELINE)
    public void getServiceLine(@Query("currentLatitude") double latitude, @Query("currentLongitude") double longitude,
                          @Query("locale") String locale, @Query("auth") String authString, Callback<ServiceLineEntry> callback);
}
