package com.alsania.resource;

import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.ui.ShowSelfApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests of the resource tables: the server's version, the lists changed since a version, and
 * plain downloads of resource files.
 */
public class RequestManager {

    public static void getRsVersion(OnRequestFinishListener listener) {
        String url = HttpRequest2.buildUrl(ApiConfig.versionInfoUrl, 1);
        new HttpRequest2(url, new RequestParams(), new RequestOptions(1), ShowSelfApp.getInstance()).sendGet(listener);
    }

    /** The lists of the server's version that changed after startVersion (0: all of them). */
    public static void getRsData(int version, int startVersion, OnRequestFinishListener listener) {
        RequestParams params = new RequestParams();
        params.put("version", version);
        params.put("startVersion", startVersion);
        String url = HttpRequest2.buildUrl("v2/homepage/resources", 1);
        new HttpRequest2(url, params, new RequestOptions(1), ShowSelfApp.getInstance()).sendGet(listener);
    }

    /** Opens url and returns its body, or null; timeout in seconds. */
    public static InputStream syncDownload(String url, int timeout) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            return conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
