/*
 * Reads the WeChat code-login reply. After the base class builds the map, a success status (the
 * Integer 0) adds four account keys from the data object.
 */
package com.alsania.data;

import android.content.Context;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Answer of the WeChat code login. Adds the account's WeChat keys as text: "open_id",
 * "union_id", "access_token" and "refresh_token".
 */
public class RequestDialog extends RequestOptions {

    private static final String[] KEYS = {"open_id", "union_id", "access_token", "refresh_token"};

    public RequestDialog(Context context) {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        // Every key is put even without a data object, as empty text, so a successful map always
        // holds all four.
        for (String key : KEYS) {
            map.put(key, data == null ? "" : data.optString(key));
        }
        return map;
    }
}
