/*
 * Reads a user's in-room card reply. After the base class builds the map, a success status (the
 * Integer 0) with a data object adds the user info, the medal url list and the dress url.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's card inside a room (v2/yrooms/{room}/user/{uid}). Adds "userInfo" (RoomUserInfo of
 * data "user"), "medals" (medal image urls) and "CLOTHES" (the dress image url, may be empty).
 */
public class ProfileResponseParser extends RequestOptions {

    public ProfileResponseParser() {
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
        JSONObject user = data.optJSONObject("user");
        // Without a "user" object no "userInfo" entry is put, so callers must allow for it being
        // missing.
        if (user != null) {
            map.put("userInfo", RoomUserInfo.fromJson(user));
        }
        ArrayList<String> medals = new ArrayList<>();
        JSONArray array = data.optJSONArray("medals");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                // Entries that come out empty are skipped, so ["a", ""] yields just ["a"]. The
                // list is put even when it is empty.
                if (url.length() > 0) {
                    medals.add(url);
                }
            }
        }
        map.put("medals", medals);
        map.put("CLOTHES", data.optString("CLOTHES"));
        return map;
    }
}
