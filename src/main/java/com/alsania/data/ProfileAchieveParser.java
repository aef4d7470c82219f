/*
 * Reads the profile-achievement reply. The base class builds the map, and only when its status is
 * the Integer 0 and a data object exists are seven data fields copied in as text.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A user's balances and levels (serv_getprofile_achieve). Adds as text: "money", "diamond",
 * "exp_info" (wealth level JSON), "anchor_info" (star level JSON), "pass_step", "pass_color" and
 * "total".
 */
public class ProfileAchieveParser extends RequestOptions {

    private static final String[] TEXT_KEYS = {"money", "diamond", "exp_info", "anchor_info",
            "pass_step", "pass_color", "total"};

    public ProfileAchieveParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        if (data == null) {
            return map;
        }
        for (String key : TEXT_KEYS) {
            Object value = data.opt(key);
            // A missing or JSON-null field removes any entry of the same name. Any other value
            // goes in through toString, so 1200 becomes "1200" and a nested level object becomes
            // its JSON text.
            if (value == null || value == JSONObject.NULL) {
                map.remove(key);
            } else {
                map.put(key, value.toString());
            }
        }
        return map;
    }
}
