/*
 * Rewrites fields of the live room's task answers in place, per task id, swapping JSON values in
 * the result map for beans, integer lists and ordered maps. Most cases read the map's already
 * parsed fields; 30001 instead rebuilds from the raw body through TaskParsers.dataOf. The private
 * list helper returns an empty list for a missing field, so for 200036, 200027, 20108, 200050 and
 * 30000 the key is always present after parsing even when the server left it out. giftTabs is
 * shared with RoomExtrasParsers for action 33 of task 20004.
 */
package com.alsania.service;

import com.alsania.data.AudienceInfo;
import com.alsania.data.PointSong;
import com.alsania.data.ProfileInfo;
import com.alsania.data.RedPacketInfo;
import com.alsania.data.ResultItem;
import com.alsania.data.RoomItem;
import com.alsania.data.Song;
import com.alsania.show.bean.AttackValueInfo;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.ShowProp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Function;

/**
 * The live room's task results shaped for the room's screens (called from TaskParsers).
 */
class RoomParsers {

    static void parse(int id, String body, HashMap<Object, Object> result) {
        switch (id) {
            case 20001:
                if (result.get("roominfo") instanceof JSONObject) {
                    // roominfo passes through its string form because BaseInfoInRoom.jsonToBean
                    // takes text; a roominfo that is not an object is left as it was.
                    result.put("roominfo", BaseInfoInRoom.jsonToBean(result.get("roominfo").toString()));
                }
                // shall_chests is always written, as an empty list when the field is absent or not
                // an array; entries that are not numbers become 0 through optInt.
                result.put("shall_chests", ints(result.get("shall_chests")));
                break;
            case 200036:
                // Member rows reuse the generic ResultItem: code holds the uid, title the avatar
                // address and text the nickname, so readers must use that same mapping.
                result.put("memberList", list(result.get("memberList"), o -> {
                    ResultItem item = new ResultItem();
                    item.code = o.optInt("uid");
                    item.title = o.optString("avatar");
                    item.text = o.optString("nickname");
                    return item;
                }));
                break;
            case 20006:
                // the refreshed bag: tab name to its gifts
                if (result.get("gift_list") instanceof JSONArray) {
                    result.put("gift_list", giftTabs((JSONArray) result.get("gift_list")));
                }
                break;
            case 20007:
                if (result.get("prop_list") instanceof JSONArray) {
                    JSONArray lists = (JSONArray) result.get("prop_list");
                    // The LinkedHashMap keeps the server's order of prop kinds; two kinds with the
                    // same name collapse into one entry, whose position is the first one's and
                    // whose props are the later one's.
                    LinkedHashMap<String, ArrayList<ShowProp>> map = new LinkedHashMap<>();
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject kind = lists.optJSONObject(i);
                        if (kind != null) {
                            map.put(kind.optString("name"), list(kind.optJSONArray("props"), RoomParsers::prop));
                        }
                    }
                    result.put("prop_list", map);
                }
                break;
            case 20101:
                if (result.get("gameConf") instanceof JSONObject) {
                    JSONObject conf = (JSONObject) result.get("gameConf");
                    // Every profile field is read with optString, so absent ones become empty
                    // strings rather than null.
                    ProfileInfo info = new ProfileInfo();
                    info.setHeight(conf.optString("height"));
                    info.setIncome(conf.optString("income"));
                    info.setSchool(conf.optString("school"));
                    info.setEmail(conf.optString("email"));
                    info.setHobby(conf.optString("hobby"));
                    info.setWeight(conf.optString("weight"));
                    info.setLocation(conf.optString("location"));
                    info.setConstellation(conf.optString("constellation"));
                    info.setAge(conf.optString("age"));
                    result.put("gameConf", info);
                }
                break;
            case 200027:
                result.put("packets", list(result.get("packets"),
                        o -> new RedPacketInfo(o.optString("senderName"), o.optString("iconUrl"), o.optInt("money"))));
                break;
            case 20108:
                // Both lists use the same audience reader, and each becomes an empty list when its
                // field is absent.
                result.put("anchor", list(result.get("anchor"), RoomParsers::audience));
                result.put("user", list(result.get("user"), RoomParsers::audience));
                break;
            case 200050:
                result.put("entities", list(result.get("entities"), RoomItem::fromJson));
                break;
            case 20120:
                if (result.get("attackValueInfo") instanceof JSONObject) {
                    result.put("attackValueInfo", AttackValueInfo.fromJson((JSONObject) result.get("attackValueInfo")));
                }
                break;
            case 30000:
                result.put("songlist", list(result.get("songlist"), Song::fromJson));
                break;
            case 30001:
                // pointSongs only gates this case: the list is built from the whole data object
                // and stored under the new key pointSongList, while pointSongs itself stays as raw
                // JSON.
                if (result.get("pointSongs") instanceof JSONArray) {
                    result.put("pointSongList", PointSong.parseList(TaskParsers.dataOf(body)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies a prop row field by field; absent numbers become 0 and absent texts empty strings,
     * and deadline is read as a long.
     */
    private static ShowProp prop(JSONObject o) {
        ShowProp prop = new ShowProp();
        prop.admin_pid = o.optInt("admin_pid");
        prop.renew_id = o.optInt("renew_id");
        prop.name = o.optString("name");
        prop.pic_url = o.optString("pic_url");
        prop.descr = o.optString("descr");
        prop.duration = o.optInt("duration");
        prop.price = o.optInt("price");
        prop.renew_price = o.optInt("renew_price");
        prop.remain = o.optString("remain");
        prop.deadline = o.optLong("deadline");
        prop.type = o.optInt("type");
        return prop;
    }

    private static AudienceInfo audience(JSONObject o) {
        AudienceInfo info = new AudienceInfo();
        info.userId = o.optInt("uid");
        info.nickname = o.optString("nickname");
        info.avatar = o.optString("avatar");
        info.gender = o.optInt("gender");
        info.level = o.optInt("level");
        info.role = o.optInt("role");
        info.adminFlag = o.optInt("admin_flag");
        info.userType = o.optInt("user_type");
        return info;
    }

    /**
     * Always returns a new list, empty when the value is not a JSON array.
     */
    private static ArrayList<Integer> ints(Object array) {
        ArrayList<Integer> out = new ArrayList<>();
        if (array instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) array).length(); i++) {
                out.add(((JSONArray) array).optInt(i));
            }
        }
        return out;
    }

    /** A JSON array of objects as a list of beans (empty when the field is not an array). */
    private static <T> ArrayList<T> list(Object array, Function<JSONObject, T> read) {
        // Entries that are not objects are skipped, so the list can be shorter than the array;
        // results of read are added even when null, unlike TaskParsers' helper, which drops them
        // and returns null for a non-array.
        ArrayList<T> out = new ArrayList<>();
        if (array instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) array).length(); i++) {
                JSONObject o = ((JSONArray) array).optJSONObject(i);
                if (o != null) {
                    out.add(read.apply(o));
                }
            }
        }
        return out;
    }

    /** A gift list of tabs: tab name to its gifts, as the gift panel reads it. */
    static LinkedHashMap<String, ArrayList<GiftBean>> giftTabs(JSONArray tabs) {
        // Tab names key the map in server order; a repeated name keeps its first position but
        // holds the last such tab's gifts.
        LinkedHashMap<String, ArrayList<GiftBean>> map = new LinkedHashMap<>();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            if (tab != null) {
                map.put(tab.optString("name"), GiftBean.jsonToBean(tab.optString("name"), tab));
            }
        }
        return map;
    }
}
