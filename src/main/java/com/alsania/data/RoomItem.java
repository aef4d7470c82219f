package com.alsania.data;

import org.json.JSONObject;

/**
 * A room the user manages, listed in the room-manage dialog; type is the room type used to enter it.
 */
public class RoomItem {

    private int roomId;
    private int type;
    private String nickname;
    private String avatar;

    public static RoomItem fromJson(JSONObject obj) {
        RoomItem item = new RoomItem();
        item.roomId = obj.optInt("roomid");
        item.type = obj.optInt("type");
        item.nickname = obj.optString("nickname");
        item.avatar = obj.optString("avatar");
        return item;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
