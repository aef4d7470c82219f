/*
 * On a successful reply, converts the data object into an ArmyHomeInfoBean stored under
 * "armyhomeinfo"; any other reply passes through unchanged.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.ArmyHomeInfoBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's army summary. Adds "armyhomeinfo": an ArmyHomeInfoBean read from data.
 */
public class ArmyHomeInfoParser extends RequestOptions {

    public ArmyHomeInfoParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        try {
            JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
            // data is null when the reply has none and is passed on as is. A JSONException from
            // the conversion is logged, and the map is returned without the key.
            map.put("armyhomeinfo", ArmyHomeInfoBean.jsonToBean(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
