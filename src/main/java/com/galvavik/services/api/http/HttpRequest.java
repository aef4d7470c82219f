/*
 * Adds an asynchronous path to HttpSyncRequest. execute enqueues the prepared request on the
 * shared OkHttp client and reports to the listener on OkHttp's callback thread. Transport errors,
 * unreadable bodies, non-2xx codes, failed status blocks and answers that do not map to T each go
 * to onFailure; only a parsed T reaches onResponse. Parsing reuses the inherited readTree,
 * failedStatus and readResult, so both paths judge an answer alike.
 */
package com.galvavik.services.api.http;

import com.fasterxml.jackson.databind.JsonNode;
import com.galvavik.core.api.client.APIError;
import com.galvavik.core.api.client.ResponseListener;
import com.galvavik.core.api.result.ResultData;
import com.galvavik.core.api.result.ResultStatus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A prepared HTTP call answered through a ResponseListener, on OkHttp's thread.
 */
public class HttpRequest<T extends ResultData> extends HttpSyncRequest<T> {

    /**
     * The method numbers the remote APIs pass.
     */
    public interface Method {
        /**
         * RequestFactory switches on these numbers; any value other than POST, PUT or DELETE is
         * handled as GET.
         */
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final ResponseListener<T> listener;

    public HttpRequest(OkHttpClient client, Request request, ResponseListener<T> listener,
                       Class<?> resultClass, Class<?>... typeArguments) {
        super(client, request, resultClass, typeArguments);
        this.listener = listener;
    }

    /**
     * Sends the request in the background and returns the call, which can be cancelled.
     */
    public Call execute() {
        // Each call makes a new Call from the same Request, so calling execute twice sends the
        // request twice.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures carry a null error code, which sets them apart from HTTP
                // errors whose code is the status.
                listener.onFailure(error(null, request.method() + " " + request.url() + " failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read before the status check, and the finally block closes the
                    // response on every path, including a failed read.
                    body = readBody(response);
                } catch (IOException e) {
                    listener.onFailure(error(null, "reading " + request.url() + " failed: " + e.getMessage()));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // For example, a 404 gives error code "404" and message "HTTP 404 from <url>".
                    listener.onFailure(error(String.valueOf(response.code()), "HTTP " + response.code() + " from " + request.url()));
                    return;
                }
                // A missing body, or one that is not JSON (readTree gives null), leaves result
                // null and ends in the unreadable-answer failure below.
                JsonNode root = body == null ? null : readTree(body);
                T result = null;
                if (root != null) {
                    // A non-"0" statuscode goes to the listener as the ResultStatus itself, not
                    // wrapped in an APIError.
                    ResultStatus status = failedStatus(root);
                    if (status != null) {
                        listener.onFailure(status);
                        return;
                    }
                    result = readResult(root);
                }
                if (result == null) {
                    listener.onFailure(error(null, "unreadable answer from " + request.url()));
                } else {
                    listener.onResponse(result);
                }
            }
        });
        return call;
    }

    private static APIError error(String code, String message) {
        APIError error = new APIError();
        error.setErrorCode(code);
        error.setMessage(message);
        return error;
    }
}
