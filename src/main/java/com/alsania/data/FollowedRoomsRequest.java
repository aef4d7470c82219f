/*
 * Parses the followed-rooms response. On status 0 it reads the data object's context through
 * ContextManager.parseContext, passes that map with the rooms array to
 * AttentionRoomInfo.json2Bean, and stores the rooms together with how many are online, the raw
 * posters array and the location.
 */
package com.alsania.data;

import com.alsania.context.ContextManager;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.AttentionRoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedRoomsRequest extends RequestOptions {

    public FollowedRoomsRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseFollowedRooms(mResponse);
        }
        return resultMap;
    }

    /**
     * "fail" yields only connect=1 and a missing status object yields null; otherwise connect,
     * status code and message are stored before the data is read.
     */
    public static HashMap<Object, Object> parseFollowedRooms(String jsonStr) {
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
                    JSONObject entityObj = resJson.optJSONObject(DATA_KEY);
                    HashMap<String, String> context = ContextManager.parseContext(entityObj);

                    // The posters array is stored unparsed as a JSONArray, and only when the key
                    // is present; location is always stored, as 0 when absent.
                    if (entityObj.has("posters")) {
                        JSONArray postArray = entityObj.optJSONArray("posters");
                        map.put("poster", postArray);
                    }
                    map.put("location", entityObj.optInt("location"));
                    if (entityObj.has("rooms")) {
                        // Rooms whose live status is 3 are left out of the online count: statuses
                        // 1, 3 and 2 give onlinenum 2, while rooms still lists all three.
                        int onlineCount = 0;//剔除已下线人数
                        ArrayList<AttentionRoomInfo> roomInfos = AttentionRoomInfo.json2Bean(entityObj, "rooms", context);
                        Iterator<AttentionRoomInfo> mIterators = roomInfos.iterator();
                        while (mIterators.hasNext()) {
                            AttentionRoomInfo info = mIterators.next();
                            if (info.getLive_status() != 3) {
                                onlineCount++;
                            }
                        }
                        map.put("rooms", roomInfos);
                        map.put("onlinenum", onlineCount);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
