package com.alsania.net;

import com.alsania.http.HttpRequest2;
import com.alsania.http.RequestParams;

import java.util.Map;

/**
 * Builds backend URLs and holds the login session that every request carries.
 */
public class ApiUrlProvider {
    private static final ApiUrlProvider instance = new ApiUrlProvider();

    /** The session id of the logged-in user; null when logged out. */
    public String session;

    public static ApiUrlProvider getInstance() {
        return instance;
    }

    public String getUrl(String path) {
        return HttpRequest2.buildUrl(path, 1);
    }

    public String buildUrl(String path, Map<Object, Object> params) {
        RequestParams query = new RequestParams();
        for (Map.Entry<Object, Object> e : params.entrySet()) {
            query.put(String.valueOf(e.getKey()), e.getValue());
        }
        return HttpRequest2.buildUrlWithParams(path, 1, query);
    }
}
