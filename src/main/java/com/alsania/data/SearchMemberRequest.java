/*
 * Reads a page of user-search results. After the base class builds the map, a success status (the
 * Integer 0) adds the found users and the more-pages flag.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * User search (serv_searchuser.php). Adds "members" (OnlineUser list of data "users") and
 * "is_next" (1 when more pages follow).
 */
public class SearchMemberRequest extends RequestOptions {

    public SearchMemberRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        // A missing data object is replaced by an empty one, so both keys are still put and
        // "is_next" is then 0.
        if (data == null) {
            data = new JSONObject();
        }
        map.put("members", OnlineUser.parseList(data, "users"));
        map.put("is_next", data.optInt("is_next"));
        return map;
    }
}
