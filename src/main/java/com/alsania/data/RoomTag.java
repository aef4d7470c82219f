package com.alsania.data;

import org.json.JSONObject;

/**
 * A tab of the live-room list. type 8 is the hall, 1 the hot rooms, others a tag page.
 */
public class RoomTag {

    private final int type;
    private final String name;

    public RoomTag(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public static RoomTag fromJson(JSONObject obj) {
        return new RoomTag(obj.optInt("type"), obj.optString("name"));
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
