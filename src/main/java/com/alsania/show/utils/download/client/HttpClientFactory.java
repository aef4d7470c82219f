package com.alsania.show.utils.download.client;

import c.v;

import com.alsania.show.utils.download.cache.SslHelper;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class HttpClientFactory {
    private static v client;

    /**
     * Builds the client on first call and returns the same instance on every later call.
     */
    public static v getClient() {
        if (client == null) {
            v.a_2 builder = new v.a_2();
            SSLContext sslContext = SslHelper.getSslContext();
            // Without an SSL context the socket factory call is skipped; the hostname verifier is
            // set either way.
            if (sslContext != null) {
                builder.a(sslContext.getSocketFactory());
            }
            builder.a(SslHelper.hostnameVerifier);

            client = builder.a(10L, TimeUnit.SECONDS).a();
        }
        return client;
    }
}
