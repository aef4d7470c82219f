/*
 * Parses the fans-ranking response: parseFansRanks records connect, status code and message, then
 * on status 0 turns each fansRanks object into a ClothItem and adds the hiddenRank string.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansRankRequest extends RequestOptions {

    public FansRankRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseFansRanks(mResponse);
        }
        return resultMap;
    }

    /**
     * "fail" gives only connect=1; a missing status object returns null instead of a map;
     * unreadable JSON leaves whatever entries were stored before the exception.
     */
    public static HashMap<Object, Object> parseFansRanks(String jsonStr) {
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
                    JSONObject dataJson = resJson.optJSONObject(DATA_KEY);
                    JSONArray ranks = dataJson.optJSONArray("fansRanks");
                    if(ranks !=null && ranks.length()>0){
                        ArrayList<ClothItem> ranklists = new ArrayList<>();
                        for(int i = 0;i< ranks.length();i++){
                            JSONObject obj = ranks.optJSONObject(i);
                            if(obj!=null){
                                // Each object is serialized again and passed to
                                // ClothItem.fromJson; non-object elements and null results are
                                // dropped, so the list can be shorter than the array.
                                ClothItem item = ClothItem.fromJson(obj.toString());
                                if(item!=null){
                                    ranklists.add(item);
                                }
                            }
                        }
                        // fansRanks is stored only for a non-empty array, while hiddenRank is
                        // stored on every successful status, as an empty string when the key is
                        // absent.
                        map.put("fansRanks",ranklists);
                    }
                    map.put("hiddenRank",dataJson.optString("hiddenRank"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
