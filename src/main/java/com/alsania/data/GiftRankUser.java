/*
 * Reads one ranking user from a JSON object with fromJson and offers only getters; missing keys
 * give 0 or the empty string.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A user of a gift (beauty value) ranking.
 */
public class GiftRankUser {

    private int uid;
    private String nickname;
    private String avatar;
    private int gender;
    /** yyyy-MM-dd */
    private String birthday;
    private String signature;
    private long beautyValue;

    /**
     * obj must not be null; the fields are copied one by one from keys of the same meaning.
     */
    public static GiftRankUser fromJson(JSONObject obj) {
        GiftRankUser user = new GiftRankUser();
        user.uid = obj.optInt("uid");
        user.nickname = obj.optString("nickname");
        user.avatar = obj.optString("avatar");
        user.gender = obj.optInt("gender");
        user.birthday = obj.optString("birthday");
        user.signature = obj.optString("signature");
        // beauty_value is read as a long, so scores past the int range survive; a missing key
        // gives 0.
        user.beautyValue = obj.optLong("beauty_value");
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

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSignature() {
        return signature;
    }

    public long getBeautyValue() {
        return beautyValue;
    }
}
