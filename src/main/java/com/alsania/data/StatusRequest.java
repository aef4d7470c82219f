/*
 * Parses a response for which only the outcome matters: parseStatus stores connect and, when the
 * JSON is readable, the status code and message.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRequest extends RequestOptions {

    public StatusRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseStatus(mResponse);
        }
        return resultMap;
    }

    /**
     * "fail" gives only connect=1; a response without a status object returns null rather than a
     * map; JSON that cannot be parsed leaves just connect=0 after the exception is printed.
     */
    public static HashMap<Object, Object> parseStatus(String jsonStr) {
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
                // The status code is sent as a string and parsed to an int.
                int statuscode = Integer.parseInt(status.optString("statuscode"));
                String message = status.optString("message");
                map.put(ApiConfig.statusCodeKey, statuscode);
                map.put(ApiConfig.messageKey, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
