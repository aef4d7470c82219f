package com.alsania.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's HTTP client for backend calls; cancelAll drops every call in flight.
 */
public class NetworkService {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static OkHttpClient client() {
        return client;
    }

    public static void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
