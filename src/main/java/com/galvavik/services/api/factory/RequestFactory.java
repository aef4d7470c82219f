/*
 * Turns a method number, URL and optional JSON body into an OkHttp Request, then wraps it in an
 * HttpRequest (answered through a listener) or an HttpSyncRequest (run on the caller's thread).
 * Every request made here uses the one client built below, so all share its timeouts and
 * connection pool. The entity variants pass EntityResultData as the result class with the caller's
 * class as its type argument, so the answer is read as EntityResultData<D>. Uploads build their
 * own multipart POST instead of going through buildRequest.
 */
package com.galvavik.services.api.factory;

import com.galvavik.core.api.client.ResponseListener;
import com.galvavik.core.api.result.ResultData;
import com.galvavik.core.api.result.data.EntityResultData;
import com.galvavik.services.api.http.HttpRequest;
import com.galvavik.services.api.http.HttpSyncRequest;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the HTTP requests of the remote APIs on one shared OkHttp client.
 */
public class RequestFactory {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Created once per factory: a request waits up to 15 seconds to connect and up to 30 seconds
     * between reads before failing with an IOException.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public <T extends ResultData> HttpRequest<T> getRequest(int method, String url, String body,
                                                            ResponseListener<T> listener, Object tag, Class<T> clazz) {
        return new HttpRequest<T>(client, buildRequest(method, url, body, tag), listener, clazz);
    }

    public <T extends ResultData> HttpSyncRequest<T> getSyncRequest(int method, String url, String body,
                                                                    Object tag, Class<T> clazz) {
        return new HttpSyncRequest<T>(client, buildRequest(method, url, body, tag), clazz);
    }

    /**
     * The raw EntityResultData.class cannot carry D, so D travels separately as a type argument
     * for readResult to rebuild the parameterised type.
     */
    public <D> HttpRequest<EntityResultData<D>> getEntityRequest(int method, String url, String body,
                                                                 ResponseListener<EntityResultData<D>> listener,
                                                                 Object tag, Class<D> clazz) {
        return new HttpRequest<EntityResultData<D>>(client, buildRequest(method, url, body, tag), listener,
                EntityResultData.class, clazz);
    }

    public <D> HttpSyncRequest<EntityResultData<D>> getSyncEntityRequest(int method, String url, String body,
                                                                         Object tag, Class<D> clazz) {
        return new HttpSyncRequest<EntityResultData<D>>(client, buildRequest(method, url, body, tag),
                EntityResultData.class, clazz);
    }

    /**
     * A multipart POST: each form field and each file is one part (a file part is named and
     * file-named by its key). httpParams, when given, is appended to the query string.
     */
    public <T extends ResultData> HttpSyncRequest<T> getUploadSyncRequest(String url, String httpParams,
                                                                          Map<String, String> formFields,
                                                                          Map<String, byte[]> fileData,
                                                                          Object tag, Class<T> clazz) {
        if (httpParams != null && !httpParams.isEmpty()) {
            url = url + (url.indexOf('?') > -1 ? "&" : "?") + httpParams;
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (formFields != null) {
            for (Map.Entry<String, String> field : formFields.entrySet()) {
                // A null field value is sent as an empty part, so the field name still reaches the
                // server.
                multipart.addFormDataPart(field.getKey(), field.getValue() == null ? "" : field.getValue());
            }
        }
        if (fileData != null) {
            for (Map.Entry<String, byte[]> file : fileData.entrySet()) {
                // The key serves as both part name and file name, so a file named "avatar" arrives
                // as field "avatar" with filename "avatar" and type application/octet-stream.
                multipart.addFormDataPart(file.getKey(), file.getKey(), RequestBody.create(OCTET_STREAM, file.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).tag(tag).post(multipart.build()).build();
        return new HttpSyncRequest<T>(client, request, clazz);
    }

    /**
     * A GET that carries a body is sent as a POST, the way HttpURLConnection does.
     */
    private Request buildRequest(int method, String url, String body, Object tag) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        // A null body means no body at all; an empty string still makes a JSON body of length 0.
        RequestBody requestBody = body == null ? null : RequestBody.create(JSON, body);
        switch (method) {
            case HttpRequest.Method.POST:
                // OkHttp rejects POST and PUT without a body, so an empty JSON body stands in when
                // none is given.
                builder.post(requestBody != null ? requestBody : RequestBody.create(JSON, ""));
                break;
            case HttpRequest.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(JSON, ""));
                break;
            case HttpRequest.Method.DELETE:
                // DELETE accepts null, so a bodiless DELETE is sent without any body.
                builder.delete(requestBody);
                break;
            // Any other number, GET (0) included, lands here: with a body it becomes a POST,
            // otherwise a plain GET.
            default:
                if (requestBody != null) {
                    builder.post(requestBody);
                } else {
                    builder.get();
                }
                break;
        }
        return builder.build();
    }
}
