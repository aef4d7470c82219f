package com.alsania.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a user's contribution (fans) ranking: who gave and how much. A hidden contributor
 * keeps the place in the list but cannot be opened.
 */
public class ClothItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int uid;
    private String nickname;
    private String avatar;
    private int gender;
    private String levelUrl;
    private long contribution;
    private boolean hidden;

    /** Returns null when the text is not a JSON object. */
    public static ClothItem fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            ClothItem item = new ClothItem();
            item.uid = obj.optInt("uid");
            item.nickname = obj.optString("nickname");
            item.avatar = obj.optString("avatar");
            item.gender = obj.optInt("gender");
            item.levelUrl = obj.optString("level_url");
            item.contribution = obj.optLong("contribution");
            item.hidden = obj.optInt("hidden") == 1;
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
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

    public String getImageUrl() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public long getContribution() {
        return contribution;
    }

    public boolean isHidden() {
        return hidden;
    }
}
