package com.alsania.net;

import android.content.Context;

import com.alsania.data.RoomTag;
import com.alsania.request.RequestOptions;

import org.json.JSONArray;

import java.util.ArrayList;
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

    /** The live tabs (v2/homepage/alltags): "tag" as an ArrayList of RoomTag. */
    public static HashMap<Object, Object> parseWithContext(String response, Context context) {
        HashMap<Object, Object> map = RequestOptions.toMap(response);
        if (map != null && map.get("tag") instanceof JSONArray) {
            JSONArray array = (JSONArray) map.get("tag");
            ArrayList<RoomTag> tags = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    tags.add(RoomTag.fromJson(array.optJSONObject(i)));
                }
            }
            map.put("tag", tags);
        }
        return map;
    }

    public static HashMap<Object, Object> parseBeautyNumbers(String response) {
        return RequestOptions.toMap(response);
    }

    public static HashMap<Object, Object> parseClothes(String response) {
        return RequestOptions.toMap(response);
    }
}
