package com.alsania.service;

import com.alsania.data.ResultItem;
import com.alsania.show.bean.BaseInfoInRoom;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The live room's task results shaped for the room's screens (called from TaskParsers).
 */
class RoomParsers {

    static void parse(int id, HashMap<Object, Object> result) {
        switch (id) {
            case 20001:
                if (result.get("roominfo") instanceof JSONObject) {
                    result.put("roominfo", BaseInfoInRoom.jsonToBean(result.get("roominfo").toString()));
                }
                result.put("shall_chests", ints(result.get("shall_chests")));
                break;
            case 200036:
                result.put("memberList", members(result.get("memberList")));
                break;
            default:
                break;
        }
    }

    private static ArrayList<Integer> ints(Object array) {
        ArrayList<Integer> out = new ArrayList<>();
        if (array instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) array).length(); i++) {
                out.add(((JSONArray) array).optInt(i));
            }
        }
        return out;
    }

    /** Room members as the audience bar reads them: code uid, title avatar, text nickname. */
    private static ArrayList<ResultItem> members(Object array) {
        ArrayList<ResultItem> out = new ArrayList<>();
        if (array instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) array).length(); i++) {
                JSONObject o = ((JSONArray) array).optJSONObject(i);
                if (o != null) {
                    ResultItem item = new ResultItem();
                    item.code = o.optInt("uid");
                    item.title = o.optString("avatar");
                    item.text = o.optString("nickname");
                    out.add(item);
                }
            }
        }
        return out;
    }
}
