package com.alsania.show.utils.download.cache;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings of the download client. Downloads trust the platform's certificates and check the
 * host name as OkHttp does by default.
 */
public class SslHelper {
    public static final HostnameVerifier hostnameVerifier = OkHostnameVerifier.INSTANCE;

    /**
     * There is no TLS context of the app's own (no pinned or private certificates), so the client
     * keeps its default socket factory.
     */
    public static SSLContext getSslContext() {
        return null;
    }
}
