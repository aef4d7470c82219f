/*
 * Builds one OkHttpClient on first use, with SslHelper's socket factory when it supplies a
 * context, SslHelper's hostname verifier and a 10-second connect timeout, and returns that client
 * on later calls once it is set.
 */
package com.alsania.show.utils.download.client;

import okhttp3.OkHttpClient;

import com.alsania.show.utils.download.cache.SslHelper;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class HttpClientFactory {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            SSLContext sslContext = SslHelper.getSslContext();
            if (sslContext != null) {
                builder.sslSocketFactory(sslContext.getSocketFactory());
            }
            builder.hostnameVerifier(SslHelper.hostnameVerifier);

            client = builder.connectTimeout(10L, TimeUnit.SECONDS).build();
        }
        return client;
    }
}
