/*
 * Adds the poster rotation settings of a successful reply to the map the base class built. Failed
 * replies, and replies without a data object, are returned as the base class built them.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The room's activity posters. Adds "take_turn_time" (seconds per poster, Integer) and "posters"
 * (ActivityInfo2 list), each only when data holds it.
 */
public class BannerParser extends RequestOptions {

    public BannerParser() {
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
        // The has check leaves the key absent when the field is missing, instead of storing 0.
        if (data.has("take_turn_time")) {
            map.put("take_turn_time", data.optInt("take_turn_time"));
        }
        JSONArray array = data.optJSONArray("posters");
        if (array != null) {
            ArrayList<ActivityInfo2> posters = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    // Each poster object is turned back into text because ActivityInfo2.fromJson
                    // reads a string. Entries that are not objects are skipped.
                    posters.add(ActivityInfo2.fromJson(obj.toString()));
                }
            }
            map.put("posters", posters);
        } else {
            // Removing the key makes sure "posters" is absent whenever data has no posters array.
            map.remove("posters");
        }
        return map;
    }
}
