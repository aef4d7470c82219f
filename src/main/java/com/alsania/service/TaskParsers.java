/*
 * Called by RequestTask for every answer other than the network failure, parse rewrites fields of
 * the result map in place according to the task id, replacing JSON values with beans and lists,
 * and hands the room, extra room, store and ranking ids to their own parser classes. carryBack
 * then copies some of the caller's own parameters into the map so the screen gets them back with
 * the answer. Login ids also change shared state: they save the user and set the session on
 * ApiUrlProvider. Fields no case handles stay as the JSON values RequestOptions.toMap produced.
 */
package com.alsania.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alsania.context.ContextManager;
import com.alsania.data.ActivityInfo2;
import com.alsania.data.AlbumPhoto;
import com.alsania.data.BadgeInfo;
import com.alsania.data.BlockedUser;
import com.alsania.data.DiscussItem;
import com.alsania.data.MemberBean;
import com.alsania.data.PropItem;
import com.alsania.data.FollowUser;
import com.alsania.data.FoxMessage;
import com.alsania.data.FriendInfo;
import com.alsania.data.PhotoComment;
import com.alsania.data.PrettyNoItem;
import com.alsania.data.UserInfo;
import com.alsania.data.UserPageInfo;
import com.alsania.net.ApiUrlProvider;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.ui.image.BitmapLoader;
import com.alsania.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.function.Function;

/**
 * Shapes a task's data fields into what its screen reads (beans and lists instead of JSON), per
 * task id. Tasks not listed keep the fields as JSON values.
 */
public class TaskParsers {

    /**
     * Unlike RankParsers, parse does not look at the status code, so an error answer's fields are
     * shaped too when present.
     */
    static void parse(Context context, int id, String body, HashMap<Object, Object> result) {
        switch (id) {
            case 1000:
            case 1003:
            case 10000:
            case 20015:
                loginUser(context, result);
                break;
            case 1004:
                // user and photo are replaced only when they are objects; any other value stays
                // raw.
                if (result.get("user") instanceof org.json.JSONObject) {
                    result.put("user", UserPageInfo.fromJson(result.get("user").toString()));
                }
                break;
            case 1005:
                if (result.get("photo") instanceof org.json.JSONObject) {
                    result.put("photo", AlbumPhoto.fromJson(result.get("photo").toString()));
                }
                break;
            case 1011:
                // This class's list returns null for a missing field, so for these ids the key
                // then maps to null instead of staying absent.
                result.put("album", list(result.get("album"), o -> AlbumPhoto.fromJson(o.toString())));
                break;
            case 1007:
            case 10015:
            case 10018:
                result.put("friends", list(result.get("friends"), FriendInfo::fromJson));
                break;
            case 10040:
                result.put("posters", list(result.get("posters"), o -> ActivityInfo2.fromJson(o.toString())));
                break;
            case 20017:
                hallThemes(body, result);
                break;
            case 20018:
            case 200091:
                if (result.get("rooms") instanceof org.json.JSONArray) {
                    // The rooms bean reader needs the whole data object and its parsed context,
                    // not just the array, so the body is parsed again.
                    org.json.JSONObject data = dataOf(body);
                    result.put("rooms", AttentionRoomInfo.json2Bean(data, "rooms", ContextManager.parseContext(data)));
                }
                break;
            case 10050:
                result.put("messages", list(result.get("messages"), PhotoComment::fromJson));
                break;
            case 10058:
                result.put("blockusers", list(result.get("blockusers"), BlockedUser::fromJson));
                break;
            case 10063:
                result.put("users", list(result.get("users"), FollowUser::fromJson));
                break;
            case 10089: {
                // the cards' pictures are loaded here, off the main thread; a card without one is left out
                Function<org.json.JSONObject, BadgeInfo> card = o -> {
                    android.graphics.Bitmap icon = BitmapLoader.loadBitmap(context, o.optString("icon"));
                    return icon == null ? null : BadgeInfo.fromJson(o, icon);
                };
                // the dealt cards, and the rewards that the cards left unpicked show after the picks
                result.put("cards", list(result.get("cards"), card));
                result.put("rewards", list(result.get("rewards"), card));
                break;
            }
            case 10090:
                result.put("notices", list(result.get("notices"), o -> new FoxMessage(o.optInt("id"), o.optString("title"),
                        o.optString("content"), o.optString("url"), o.optLong("time"))));
                break;
            case 10091:
                // hobby becomes a list of names only; the other fields of each entry are dropped.
                result.put("hobby", list(result.get("hobby"), o -> o.optString("name")));
                break;
            case 20112:
            case 20113:
            case 20114:
                // The pretty-number tasks read "prettyNos" but store the list under "data", so the
                // raw prettyNos value also stays in the map, and a missing prettyNos sets data to
                // null.
                result.put("data", list(result.get("prettyNos"), PrettyNoItem::fromJson));
                break;
            case 10064:
                result.put("comments", list(result.get("comments"), DiscussItem::fromJson));
                break;
            case 200037:
                result.put("members", list(result.get("members"), MemberBean::fromJson));
                break;
            case 10083:
                // Same mapping as StoreParsers' prop reader.
                result.put("props", list(result.get("props"), o -> new PropItem(o.optInt("id"), o.optString("name"),
                        o.optString("image"), o.optInt("type"), o.optInt("price"), o.optInt("count"), o.optInt("vip_level"))));
                break;
            case 20025:
                giftPanel(result);
                break;
            case 20026:
                // packagegifts goes through gifts() because GiftBean.jsonToBean reads a named
                // array out of an object.
                if (result.get("packagegifts") instanceof org.json.JSONArray) {
                    result.put("packagegifts", gifts(result.get("packagegifts")));
                }
                break;
            case 20001:
            case 200036:
            case 20006:
            case 20007:
            case 20101:
            case 200027:
            case 20108:
            case 200050:
            case 20120:
            case 30000:
            case 30001:
                RoomParsers.parse(id, body, result);
                break;
            case 20116:
            case 20004:
                RoomExtrasParsers.parse(id, result);
                break;
            case 10032:
                // the settings screen reads the version answer as one object
                result.put("data", dataOf(body));
                break;
            case 200025:
            case 10008:
            case 10075:
            case 10086:
            case 20014:
                StoreParsers.parse(id, result);
                break;
            case 1002:
            case 20107:
            case 20020:
            case 20021:
            case 20023:
                RankParsers.parse(id, body, result);
                break;
            default:
                break;
        }
    }

    /**
     * What the screen handed to the request and reads back with the answer: the chat message an
     * upload belongs to (10117, 10122), the video file and whether it was a compressed copy; a
     * follow's type and fuid (10052).
     */
    static void carryBack(int id, HashMap<Object, Object> params, HashMap<Object, Object> result) {
        // For uploads only the keys the caller supplied are copied, so a missing one stays absent;
        // for 10052 type and fuid are always written, possibly as null.
        if (id == 10117 || id == 10122) {
            for (String key : new String[]{"messageInfo", "videoPath", "compressed"}) {
                if (params.containsKey(key)) {
                    result.put(key, params.get(key));
                }
            }
        } else if (id == 10052) {
            result.put("type", params.get("type"));
            result.put("fuid", params.get("fuid"));
        }
    }

    /** The gift panel (20025): "gift_list" as tab name to gifts, in the server's order; "gifttpls". */
    private static void giftPanel(HashMap<Object, Object> result) {
        // Same tab mapping as RoomParsers.giftTabs: server order is kept, and a repeated tab name
        // keeps its first position but the last such tab's gifts.
        if (result.get("gift_list") instanceof org.json.JSONArray) {
            org.json.JSONArray tabs = (org.json.JSONArray) result.get("gift_list");
            LinkedHashMap<String, ArrayList<GiftBean>> map = new LinkedHashMap<>();
            for (int i = 0; i < tabs.length(); i++) {
                org.json.JSONObject tab = tabs.optJSONObject(i);
                if (tab != null) {
                    map.put(tab.optString("name"), GiftBean.jsonToBean(tab.optString("name"), tab));
                }
            }
            result.put("gift_list", map);
        }
        // gifttpls is always written, and is null when the field is not an array.
        result.put("gifttpls", list(result.get("gifttpls"), o -> {
            GiftTpls tpl = new GiftTpls();
            tpl.gifttpl_id = o.optInt("gifttpl_id");
            tpl.count = o.optInt("count");
            tpl.icon = o.optString("icon");
            tpl.note = o.optString("note");
            return tpl;
        }));
    }

    private static ArrayList<GiftBean> gifts(Object array) {
        // The bare array is wrapped in an object under "gifts" so the named-array reader can be
        // reused; a failing put yields an empty list.
        org.json.JSONObject holder = new org.json.JSONObject();
        try {
            holder.put("gifts", array);
        } catch (org.json.JSONException e) {
            return new ArrayList<>();
        }
        return GiftBean.jsonToBean("gifts", holder);
    }

    /**
     * Parses the body again and returns its data object, or a new empty object when the body does
     * not parse or has no object there, so callers can read it without null checks.
     */
    static org.json.JSONObject dataOf(String body) {
        org.json.JSONObject json = RequestOptions.toJsonObject(body);
        org.json.JSONObject data = json == null ? null : json.optJSONObject(RequestOptions.DATA_KEY);
        return data == null ? new org.json.JSONObject() : data;
    }

    /** The hall (20017): "themelist" as ShowRoomThemeInfo, "contextMap" from the data's context. */
    private static void hallThemes(String body, HashMap<Object, Object> result) {
        org.json.JSONObject data = dataOf(body);
        // The context map is stored before the themes are read and is also handed to each theme's
        // fromJson.
        HashMap<String, String> contextMap = ContextManager.parseContext(data);
        result.put("contextMap", contextMap);
        // A missing themelist leaves that key as toMap produced it, unlike contextMap, which is
        // always written.
        org.json.JSONArray array = data.optJSONArray("themelist");
        if (array != null) {
            LinkedList<ShowRoomThemeInfo> themes = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    themes.add(ShowRoomThemeInfo.fromJson(array.optJSONObject(i), contextMap));
                }
            }
            result.put("themelist", themes);
        }
    }

    /** A JSON array of objects as a list of beans; null when the field is not an array. */
    private static <T> ArrayList<T> list(Object array, Function<org.json.JSONObject, T> read) {
        // Returning null here, not an empty list, differs from the room and store helpers, and
        // callers put that null into the map; entries that are not objects and readers that return
        // null are both skipped.
        if (!(array instanceof org.json.JSONArray)) {
            return null;
        }
        org.json.JSONArray json = (org.json.JSONArray) array;
        ArrayList<T> out = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            org.json.JSONObject obj = json.optJSONObject(i);
            if (obj != null) {
                T item = read.apply(obj);
                if (item != null) {
                    out.add(item);
                }
            }
        }
        return out;
    }

    /** A login answer's user becomes the logged-in user: saved, and its session used from now on. */
    private static void loginUser(Context context, HashMap<Object, Object> result) {
        Object user = result.get("user");
        if (user instanceof org.json.JSONObject) {
            // The user is mapped to UserInfo through fastjson from its text, then saved and its
            // session id copied to ApiUrlProvider before the map entry is replaced with the bean.
            UserInfo info = JSON.parseObject(user.toString(), UserInfo.class);
            AppPreferences.saveLoginInfo(context, info);
            ApiUrlProvider.getInstance().session = info.getSessionId();
            result.put("user", info);
        }
        if (result.get("share") instanceof org.json.JSONObject) {
            // the share texts of the room, the show's start and its end
            org.json.JSONObject share = (org.json.JSONObject) result.get("share");
            // Each array is read with optJSONArray, so a missing one is passed on as null.
            AppPreferences.saveMyWatch(share.optJSONArray("mywatch"));
            AppPreferences.saveMyLive(share.optJSONArray("mylive"));
            AppPreferences.saveLiveEnd(share.optJSONArray("liveend"));
        }
    }
}
