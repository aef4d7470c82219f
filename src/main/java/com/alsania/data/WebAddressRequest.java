/*
 * Parses the web-address response: on status 0 it stores the data object's web_address and
 * pk_web_address strings next to connect, status code and message.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAddressRequest extends RequestOptions {

    public WebAddressRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseWebAddresses(mResponse);
        }
        return resultMap;
    }

    /**
     * Unlike the other parsers here it is private and reached only through parseResponseToHashMap.
     * "fail" gives only connect=1, a missing status object gives null, and unreadable JSON leaves
     * connect=0 with the exception printed.
     */
    private HashMap<Object, Object> parseWebAddresses(String jsonStr) {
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
                    JSONObject dataObject = resJson.optJSONObject(DATA_KEY);
                    // Both addresses are read with optString, so an absent key is stored as an
                    // empty string.
                    map.put("web_address",dataObject.optString("web_address"));
                    map.put("pk_web_address",dataObject.optString("pk_web_address"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
