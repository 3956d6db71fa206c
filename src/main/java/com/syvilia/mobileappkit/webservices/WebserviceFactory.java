/*
 * Builds Retrofit service implementations whose connections use 30-second connect and read
 * timeouts. The shorter overloads fill in the endpoint or error handler and end in the
 * three-argument createService. That method makes a new RestAdapter and a new client on every
 * call, so no state is shared between services.
 */
package com.syvilia.mobileappkit.webservices;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

/**
 * Retrofit wrapper, with our custom timeouts and error handlers
 */
public class WebserviceFactory {
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT    = 30 * 1000;
    /**
     * Read once, when the class is initialised, and used only by the one-argument createService.
     */
    private static final String DKV_HOST = System.getProperty("stations.url", "https://www.stations-portal.example");

    static class MyUrlConnectionClient extends UrlConnectionClient {
        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            // The timeouts are set on every connection Retrofit opens, before the request is sent.
            HttpURLConnection connection = super.openConnection(request);

            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            return connection;
        }
    }

    public static <T> T createService(Class<T> clazz, String apiUrl, ErrorHandler errorHandler) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(apiUrl)
                .setClient(new MyUrlConnectionClient()) // Use timeout client
                .setErrorHandler(errorHandler)
                .build();
        return adapter.create(clazz);
    }

    public static <T> T createService(Class<T> clazz, String apiUrl) {
        // ErrorHandler.DEFAULT passes Retrofit's error through unchanged.
        return createService(clazz, apiUrl, ErrorHandler.DEFAULT);
    }

    public static <T> T createService(Class<T> clazz) {
        return createService(clazz, DKV_HOST, ErrorHandler.DEFAULT);
    }
}
