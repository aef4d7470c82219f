/*
 * Builds and runs one blocking HTTP GET with OkHttp. The chained setters record the timeouts, the
 * retry choice and the URL, and execute() turns them into a new client and a synchronous call. Any
 * failure, such as a malformed URL or an I/O error, is printed and reported as a null Response, so
 * callers must check for null and close any Response they receive.
 */
package com.alsania.net.client;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpCallBuilder {

    private boolean retryOnFailure = true;
    /**
     * Timeouts are in seconds. Zero skips the builder call, so OkHttp's default timeout applies;
     * zero does not mean no timeout here.
     */
    private int connectTimeout = 5;
    private int readTimeout = 5;
    private int writeTimeout = 5;
    private String url = "";

    private String returnType = "RETURN_TYPE_STRING";
    private String requestType = "REQUEST_TYPE_GET";
    private Map<Object, Object> params = new HashMap<>();
    private String bodyType = "REQUEST_BODY_JSON";
    private boolean flag = false;

    public HttpCallBuilder setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
        return this;
    }

    public HttpCallBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpCallBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpCallBuilder setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /** Calls run synchronously on the caller's thread either way; the flag is only recorded. */
    public HttpCallBuilder setAsync(boolean async) {
        this.flag = async;
        return this;
    }

    public HttpCallBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public Response execute() {
        try {
            // A new client is built on every call, so connection pools and caches are not shared
            // between calls.
            OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
            if (connectTimeout != 0) mBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);   //超时
            if (readTimeout != 0) mBuilder.readTimeout(readTimeout, TimeUnit.SECONDS);
            if (writeTimeout != 0) mBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            mBuilder.retryOnConnectionFailure(retryOnFailure);
            // execute() blocks the calling thread until the response headers arrive or a timeout
            // fires, so this must not run on Android's main thread.
            return mBuilder.build().newCall(new Request.Builder().url(url).get().build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
