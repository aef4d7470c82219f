package com.alsania.request;

import com.alsania.net.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * How a response body is handed back. Type 1: the body as a JSONObject, with the status fields
 * (statuscode, message) also at its top level. Type 2: the map built by parseResponseToHashMap,
 * which subclasses override; the base map holds statuscode, message and the data fields. Type 3:
 * the body text as it came.
 * A body of "fail" stands for a request that got no answer.
 */
public class RequestOptions {
    public static final String STATUS_KEY = "status";
    public static final String DATA_KEY = "data";

    protected String mResponse;
    private final int type;

    public RequestOptions(int type) {
        this.type = type;
    }

    public Object parse(String response) {
        mResponse = response;
        if (type == 1) {
            return toJsonObject(response);
        }
        if (type == 3) {
            return response;
        }
        return parseResponseToHashMap();
    }

    protected HashMap<Object, Object> parseResponseToHashMap() {
        return mResponse == null ? null : toMap(mResponse);
    }

    /**
     * Puts connect, statuscode and message into map; returns the data object when the status is
     * 0, else null.
     */
    protected JSONObject publicParse(HashMap<Object, Object> map, String response) {
        HashMap<Object, Object> parsed = toMap(response);
        if (parsed == null) {
            return null;
        }
        for (Object key : new Object[]{"connect", ApiConfig.statusCodeKey, ApiConfig.messageKey}) {
            if (parsed.containsKey(key)) {
                map.put(key, parsed.get(key));
            }
        }
        JSONObject json = toJsonObject(response);
        return json != null && json.optInt("statuscode") == 0 ? json.optJSONObject(DATA_KEY) : null;
    }

    public static JSONObject toJsonObject(String response) {
        if (response == null || "fail".equals(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject status = json.optJSONObject(STATUS_KEY);
            if (status != null) {
                json.put("statuscode", status.optInt("statuscode"));
                json.put("message", status.optString("message"));
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** statuscode and message, then each field of data under its own key (JSON kept as is). */
    public static HashMap<Object, Object> toMap(String response) {
        HashMap<Object, Object> map = new HashMap<>();
        if ("fail".equals(response)) {
            map.put("connect", 1);
            return map;
        }
        map.put("connect", 0);
        JSONObject json = toJsonObject(response);
        if (json == null) {
            return null;
        }
        map.put(ApiConfig.statusCodeKey, json.optInt("statuscode"));
        map.put(ApiConfig.messageKey, json.optString("message"));
        JSONObject data = json.optJSONObject(DATA_KEY);
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, data.opt(key));
            }
        }
        return map;
    }

    /** A JSON value as plain Java: HashMap, ArrayList, String, numbers. */
    public static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            HashMap<Object, Object> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(obj.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
