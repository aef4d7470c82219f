package com.alsania.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alsania.net.ApiConfig;
import com.alsania.net.ApiUrlProvider;
import com.alsania.net.NetConfig;
import com.alsania.net.NetworkService;
import com.alsania.request.RequestOptions;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.LogUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP call to the backend. The body is parsed off the main thread by the request's
 * RequestOptions and the listener gets the result on the main thread. A call that gets no answer
 * hands the parser "fail".
 */
public class HttpRequest2 {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final RequestParams params;
    private final RequestOptions options;
    private final Context context;

    public HttpRequest2(String url, RequestParams params, RequestOptions options, Context context) {
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.options = options;
        this.context = context;
    }

    /** A backend path as a full URL: type 0 names a server script, type 1 a REST path. */
    public static String buildUrl(String path, int type) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String host = NetConfig.getCurrentHost();
        if (host == null) {
            host = NetConfig.serverSetting;
        }
        // A REST path comes with its query begun: callers append "&key=value" to it.
        return host + "/" + path + (type == 1 && !path.contains("?") ? "?" : "");
    }

    public static String getUrl(String path, int type) {
        return buildUrl(path, type);
    }

    public static String getRequestUrl(String path, int type) {
        return buildUrl(path, type);
    }

    public static String buildUrlWithParams(String path, int type, RequestParams params) {
        String url = buildUrl(path, type);
        String query = params == null ? "" : params.toQuery();
        return withQuery(url, query);
    }

    /** The url with the query added: after "?", "&" or nothing, as the url already ends. */
    private static String withQuery(String url, String query) {
        return query.isEmpty() ? url : url + (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + query;
    }

    public static String buildUrlWithParams(String path, int type, Map<Object, Object> params) {
        RequestParams query = new RequestParams();
        for (Map.Entry<Object, Object> e : params.entrySet()) {
            query.put(String.valueOf(e.getKey()), e.getValue());
        }
        return buildUrlWithParams(path, type, query);
    }

    public void execute(OnRequestFinishListener listener) {
        send("POST", listener);
    }

    public void start(OnRequestFinishListener listener) {
        execute(listener);
    }

    public void startRequest(OnRequestFinishListener listener) {
        execute(listener);
    }

    public void enqueue(OnRequestFinishListener listener) {
        execute(listener);
    }

    public void sendRequest(OnRequestFinishListener listener) {
        execute(listener);
    }

    public void setOnRequestFinishListener(OnRequestFinishListener listener) {
        execute(listener);
    }

    public void post(OnRequestFinishListener listener) {
        send("POST", listener);
    }

    public void sendPost(OnRequestFinishListener listener) {
        send("POST", listener);
    }

    public void postWithoutLoading(OnRequestFinishListener listener) {
        send("POST", listener);
    }

    public void get(OnRequestFinishListener listener) {
        send("GET", listener);
    }

    public void sendGet(OnRequestFinishListener listener) {
        send("GET", listener);
    }

    public void put(OnRequestFinishListener listener) {
        send("PUT", listener);
    }

    private void send(final String method, final OnRequestFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = call(method, url, params);
                final Object result = options == null ? body : options.parse(body);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinish(HttpRequest2.this, result);
                        }
                    });
                }
            }
        }).start();
    }

    /** The fields as multipart/form-data, each java.io.File value as a file part. */
    private static RequestBody multipart(RequestParams params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.getValues().entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                builder.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(OCTET, file));
            } else {
                builder.addFormDataPart(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return builder.build();
    }

    private static Request request(String method, String url, RequestParams params, String session) {
        Request.Builder builder = new Request.Builder();
        if (session != null) {
            builder.header("X-Session", session);
        }
        if ("GET".equals(method)) {
            builder.url(withQuery(url, params.toQuery())).get();
        } else {
            RequestBody body = params.getBody() != null ? RequestBody.create(JSON, params.getBody())
                    : params.hasFiles() ? multipart(params) : RequestBody.create(FORM, params.toQuery());
            builder.url(url).method(method, body);
        }
        return builder.build();
    }

    /** Sends the call and returns the body text, or "fail" when no answer came. */
    public static String call(String method, String url, RequestParams params) {
        String session = ApiUrlProvider.getInstance().session;
        // a bad address (IllegalArgumentException from the builder) fails like any other call
        try (Response response = NetworkService.client().newCall(request(method, url, params, session)).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            LogUtils.logDebug("HttpRequest2", method + " " + url + " -> " + response.code());
            JSONObject json = RequestOptions.toJsonObject(text);
            // An ended session (-100) logs the user out through the app's own broadcast, as AudioShowActivity sends it;
            // only when the request carried the session the user still has, not none or an older one.
            if (json != null && json.optInt(ApiConfig.statusCodeKey) == ApiConfig.errorCodeNeg100
                    && session != null && session.equals(ApiUrlProvider.getInstance().session)) {
                Intent intent = new Intent("SHOWSELF_SESSION_EXPIRED_ACTION");
                intent.setPackage(Utils.getAppPackageName());
                intent.putExtra("message", json.optString(ApiConfig.messageKey));
                ShowSelfApp.getInstance().sendBroadcast(intent);
            }
            return response.isSuccessful() ? text : "fail";
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.logDebug("HttpRequest2", method + " " + url + " failed: " + e);
            return "fail";
        }
    }
}
