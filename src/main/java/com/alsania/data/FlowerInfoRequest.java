/*
 * Parses the flower-info response into a flat map: parseFlowerInfo records connect, status code
 * and message, and on status 0 copies the fields of the data object under the same names.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerInfoRequest extends RequestOptions {

    public FlowerInfoRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseFlowerInfo(mResponse);
        }
        return resultMap;
    }

    /**
     * "fail" yields only connect=1, a missing status object yields null, and JSON that cannot be
     * parsed leaves the map with connect=0 and whatever was stored before the exception.
     */
    public static HashMap<Object, Object> parseFlowerInfo(String jsonStr) {
        HashMap<Object, Object> map = new HashMap<>();
        if (jsonStr.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject resJson = new JSONObject(jsonStr);
                JSONObject status = resJson.optJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.optString("statuscode"));
                String message = status.optString("message");
                map.put(ApiConfig.statusCodeKey, statuscode);
                map.put(ApiConfig.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataObj = resJson.optJSONObject(DATA_KEY);
                    String avatar = dataObj.optString("avatar");
                    String message_tip = dataObj.optString("animation_message");
                    map.put("avatar",avatar);
                    map.put("animation_message",message_tip);
                    // Numbers are read with optInt and strings with optString, so a missing field
                    // is stored as 0 or an empty string rather than left out.
                    map.put("money",dataObj.optInt("money"));
                    map.put("flower_add_time",dataObj.optInt("flower_add_time"));
                    map.put("token",dataObj.optString("token"));
                    map.put("event_cost",dataObj.optInt("event_cost"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }


}
