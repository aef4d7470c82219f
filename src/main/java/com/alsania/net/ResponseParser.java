package com.alsania.net;

import android.content.Context;

import com.alsania.request.RequestOptions;

import java.util.HashMap;

/**
 * Parsers of backend answers shared by several requests; each returns the map its callers read
 * (statuscode, message and the data fields).
 */
public class ResponseParser {

    public static HashMap<Object, Object> parseHomeResponse(String response) {
        return RequestOptions.toMap(response);
    }

    public static HashMap<Object, Object> parseHomeDetailResponse(String response) {
        return RequestOptions.toMap(response);
    }

    public static HashMap<Object, Object> parseWithContext(String response, Context context) {
        return RequestOptions.toMap(response);
    }

    public static HashMap<Object, Object> parseBeautyNumbers(String response) {
        return RequestOptions.toMap(response);
    }

    public static HashMap<Object, Object> parseClothes(String response) {
        return RequestOptions.toMap(response);
    }
}
