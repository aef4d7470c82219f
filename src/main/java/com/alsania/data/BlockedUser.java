/*
 * Reads one blacklist entry from its JSON object with opt getters, so missing fields become 0 or
 * "" instead of errors. The values can then only be read through getters.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A user on the blacklist, with the time (seconds) they were blocked.
 */
public class BlockedUser {

    private int userId;
    private String nickname;
    private String avatarUrl;
    private int gender;
    /** yyyy-MM-dd */
    private String birthday;
    private long time;

    public static BlockedUser fromJson(JSONObject obj) {
        BlockedUser user = new BlockedUser();
        // The JSON key "uid" fills userId and "dateline" fills time. obj must not be null.
        user.userId = obj.optInt("uid");
        user.nickname = obj.optString("nickname");
        user.avatarUrl = obj.optString("avatar");
        user.gender = obj.optInt("gender");
        user.birthday = obj.optString("birthday");
        user.time = obj.optLong("dateline");
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public long getTime() {
        return time;
    }
}
