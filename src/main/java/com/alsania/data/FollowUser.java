/*
 * Holds one followed user read from a JSON object by fromJson; the fields have only getters, so
 * they keep their parsed values.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A followed user on the follow feed, with whether they are live now.
 */
public class FollowUser {

    private int uid;
    private String nickname;
    private String avatar;
    private int roomId;
    /** 1 while live. */
    private int liveStatus;
    private String intro;

    public static FollowUser fromJson(JSONObject obj) {
        FollowUser user = new FollowUser();
        user.uid = obj.optInt("uid");
        user.nickname = obj.optString("nickname");
        user.avatar = obj.optString("avatar");
        // The key is lower-case roomid; when it is missing the room id is 0.
        user.roomId = obj.optInt("roomid");
        // The raw number is kept, so callers compare it with 1 themselves.
        user.liveStatus = obj.optInt("live_status");
        user.intro = obj.optString("intro");
        return user;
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

    public int getRoomId() {
        return roomId;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getIntro() {
        return intro;
    }
}
