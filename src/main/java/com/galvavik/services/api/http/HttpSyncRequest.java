package com.galvavik.services.api.http;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galvavik.core.api.client.APIException;
import com.galvavik.core.api.result.ResultStatus;
import com.galvavik.core.util.JsonUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A prepared HTTP call whose JSON answer is read into T.
 *
 * The answer is either the result itself or {"status":{"statuscode":"0","message":""},"data":{...}};
 * a statuscode other than "0" is a failure, otherwise T is read from "data" (or from the whole body
 * when there is no "data").
 */
public class HttpSyncRequest<T> {

    private static final ObjectMapper TREE_MAPPER = new ObjectMapper();

    private static final String SUCCESS_CODE = "0";

    protected final OkHttpClient client;

    protected final Request request;

    private final Class<?> resultClass;

    private final Class<?>[] typeArguments;

    public HttpSyncRequest(OkHttpClient client, Request request, Class<?> resultClass, Class<?>... typeArguments) {
        this.client = client;
        this.request = request;
        this.resultClass = resultClass;
        this.typeArguments = typeArguments;
    }

    /**
     * Sends the request on the calling thread. An empty answer gives null.
     */
    public T executeSync() throws APIException {
        String body;
        try (Response response = client.newCall(request).execute()) {
            body = readBody(response);
            if (!response.isSuccessful()) {
                throw new APIException("HTTP " + response.code() + " from " + request.url());
            }
        } catch (IOException e) {
            throw new APIException(request.method() + " " + request.url() + " failed: " + e.getMessage());
        }
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        JsonNode root = readTree(body);
        if (root == null) {
            throw new APIException("not a JSON answer from " + request.url());
        }
        ResultStatus status = failedStatus(root);
        if (status != null) {
            throw new APIException(status.getStatuscode() + ": " + status.getMessage());
        }
        return readResult(root);
    }

    protected static String readBody(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        return responseBody == null ? null : responseBody.string();
    }

    protected static JsonNode readTree(String body) {
        try {
            return TREE_MAPPER.readTree(body);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The status of the answer when it reports a failure, else null.
     */
    protected static ResultStatus failedStatus(JsonNode root) {
        JsonNode status = root.get("status");
        if (status == null || !status.isObject() || !status.has("statuscode")) {
            return null;
        }
        ResultStatus resultStatus = new ResultStatus();
        resultStatus.setStatuscode(status.get("statuscode").asText());
        resultStatus.setMessage(status.path("message").asText(""));
        return SUCCESS_CODE.equals(resultStatus.getStatuscode()) ? null : resultStatus;
    }

    /**
     * Reads T from "data" or the whole answer; null when it does not fit T.
     */
    @SuppressWarnings("unchecked")
    protected T readResult(JsonNode root) {
        JsonNode data = root.isObject() && root.has("data") ? root.get("data") : root;
        String json = data.toString();
        if (typeArguments == null || typeArguments.length == 0) {
            return (T) JsonUtil.fromJson(json, resultClass);
        }
        return (T) JsonUtil.fromJson(json, resultClass, typeArguments);
    }
}
