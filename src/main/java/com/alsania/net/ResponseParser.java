/*
 * Turns a backend body into the shared map from RequestOptions.toMap and, for some endpoints,
 * replaces a raw JSON field with typed objects: the "tag" array becomes a list of RoomTag, and
 * "prop_list" becomes a map from category name to ShowProp lists parsed with fastjson. A "fail"
 * body gives a map holding only connect=1, and an unparseable body gives null. Both pass through
 * unchanged, since the conversions run only when the field has the expected JSON type.
 */
package com.alsania.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alsania.data.RoomTag;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.ShowProp;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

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
        // The instanceof check also covers a missing "tag", which is then left out of the map
        // rather than replaced.
        if (map != null && map.get("tag") instanceof JSONArray) {
            JSONArray array = (JSONArray) map.get("tag");
            ArrayList<RoomTag> tags = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (array.optJSONObject(i) != null) {
                    tags.add(RoomTag.fromJson(array.optJSONObject(i)));
                }
            }
            // The field is replaced in place, so callers must read an ArrayList of RoomTag here,
            // not a JSONArray.
            map.put("tag", tags);
        }
        return map;
    }

    /** The pretty numbers on sale (v2/prettyno): "prop_list" as category name to ShowProps. */
    public static HashMap<Object, Object> parseBeautyNumbers(String response) {
        return propsByCategory(RequestOptions.toMap(response));
    }

    /** The clothes on sale (v2/users/clothes): "prop_list" as category name to ShowProps. */
    public static HashMap<Object, Object> parseClothes(String response) {
        return propsByCategory(RequestOptions.toMap(response));
    }

    private static HashMap<Object, Object> propsByCategory(HashMap<Object, Object> map) {
        if (map != null && map.get("prop_list") instanceof org.json.JSONObject) {
            org.json.JSONObject lists = (org.json.JSONObject) map.get("prop_list");
            // A LinkedHashMap keeps the categories in the order keys() yields them.
            LinkedHashMap<String, ArrayList<ShowProp>> props = new LinkedHashMap<>();
            Iterator<String> names = lists.keys();
            while (names.hasNext()) {
                String name = names.next();
                ArrayList<ShowProp> list = new ArrayList<>();
                JSONArray array = lists.optJSONArray(name);
                // A category whose value is not an array ends up as an empty list instead of being
                // dropped.
                for (int i = 0; array != null && i < array.length(); i++) {
                    if (array.optJSONObject(i) != null) {
                        // Each entry goes through its JSON text so that fastjson can bind the
                        // fields onto ShowProp.
                        list.add(JSON.parseObject(array.optJSONObject(i).toString(), ShowProp.class));
                    }
                }
                props.put(name, list);
            }
            map.put("prop_list", props);
        }
        return map;
    }
}
