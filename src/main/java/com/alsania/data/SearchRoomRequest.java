/*
 * Reads a page of room-search results in the same shape as user search. On a success status (the
 * Integer 0) the rooms go under "members" and the flag under "is_next".
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Room search (v2/homepage/searchroom). Adds "members" (OnlineUser list of data "rooms") and
 * "is_next" (1 when more pages follow).
 */
public class SearchRoomRequest extends RequestOptions {

    public SearchRoomRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        // Without a data object an empty one is parsed instead, so both keys are put and "is_next"
        // is 0.
        if (data == null) {
            data = new JSONObject();
        }
        map.put("members", OnlineUser.parseList(data, "rooms"));
        map.put("is_next", data.optInt("is_next"));
        return map;
    }
}
