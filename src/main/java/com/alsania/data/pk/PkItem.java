/*
 * Builds the participant list of a PK payload, reading each entry of the "items" array into a
 * PkItem and flagging the one whose room id equals the room passed in. Objects are filled only by
 * parseList and expose getters only.
 */
package com.alsania.data.pk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One participant of a show-panel PK, from the payload's "items". isSelf marks the entry of the
 * room being watched.
 */
public class PkItem {

    private int roomId;
    private int uid;
    private String nickname;
    private String avatar;
    private long score;
    private boolean self;

    /** The items in payload order; empty when there are none. */
    public static ArrayList<PkItem> parseList(JSONObject obj, int currentRoomId) {
        ArrayList<PkItem> list = new ArrayList<>();
        JSONArray items = obj.optJSONArray("items");
        if (items == null) {
            return list;
        }
        for (int i = 0; i < items.length(); i++) {
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            JSONObject json = items.optJSONObject(i);
            if (json == null) {
                continue;
            }
            PkItem item = new PkItem();
            item.roomId = json.optInt("roomId");
            item.uid = json.optInt("uid");
            item.nickname = json.optString("nickname");
            item.avatar = json.optString("avatar");
            item.score = json.optLong("score");
            // With a currentRoomId of 0, an item lacking roomId (read as 0) is marked self too.
            item.self = item.roomId == currentRoomId;
            list.add(item);
        }
        return list;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getScore() {
        return score;
    }

    public boolean isSelf() {
        return self;
    }
}
