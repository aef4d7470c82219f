package com.alsania.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alsania.context.ContextManager;
import com.alsania.data.ActivityInfo2;
import com.alsania.data.AlbumPhoto;
import com.alsania.data.BlockedUser;
import com.alsania.data.FollowUser;
import com.alsania.data.FriendInfo;
import com.alsania.data.PhotoComment;
import com.alsania.data.PrettyNoItem;
import com.alsania.data.UserInfo;
import com.alsania.data.UserPageInfo;
import com.alsania.net.ApiUrlProvider;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Function;

/**
 * Shapes a task's data fields into what its screen reads (beans and lists instead of JSON), per
 * task id. Tasks not listed keep the fields as JSON values.
 */
public class TaskParsers {

    static void parse(Context context, int id, String body, HashMap<Object, Object> result) {
        switch (id) {
            case 1000:
            case 1003:
            case 10000:
            case 20015:
                loginUser(context, result);
                break;
            case 1004:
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
            case 10091:
                result.put("hobby", list(result.get("hobby"), o -> o.optString("name")));
                break;
            case 20112:
            case 20113:
            case 20114:
                result.put("data", list(result.get("prettyNos"), PrettyNoItem::fromJson));
                break;
            default:
                break;
        }
    }

    private static org.json.JSONObject dataOf(String body) {
        org.json.JSONObject json = RequestOptions.toJsonObject(body);
        org.json.JSONObject data = json == null ? null : json.optJSONObject(RequestOptions.DATA_KEY);
        return data == null ? new org.json.JSONObject() : data;
    }

    /** The hall (20017): "themelist" as ShowRoomThemeInfo, "contextMap" from the data's context. */
    private static void hallThemes(String body, HashMap<Object, Object> result) {
        org.json.JSONObject data = dataOf(body);
        HashMap<String, String> contextMap = ContextManager.parseContext(data);
        result.put("contextMap", contextMap);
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
            UserInfo info = JSON.parseObject(user.toString(), UserInfo.class);
            AppPreferences.saveLoginInfo(context, info);
            ApiUrlProvider.getInstance().session = info.getSessionId();
            result.put("user", info);
        }
    }
}
