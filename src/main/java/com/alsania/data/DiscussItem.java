/*
 * Builds a photo-comment notice from one JSON object through fromJson, copying the commenter, the
 * photo and the comment text into fields that have only getters. A missing key leaves 0 or the
 * empty string instead of failing.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A comment on one of the user's photos, shown in the comment notifications.
 */
public class DiscussItem {

    private int uid;
    private String nickname;
    private String avatar;
    private int photoId;
    private String photoUrl;
    private String content;
    private long dateline;

    /**
     * obj must not be null. pid becomes photoId, and dateline is read as a long so large values
     * are not cut to int.
     */
    public static DiscussItem fromJson(JSONObject obj) {
        DiscussItem item = new DiscussItem();
        item.uid = obj.optInt("uid");
        item.nickname = obj.optString("nickname");
        item.avatar = obj.optString("avatar");
        item.photoId = obj.optInt("pid");
        item.photoUrl = obj.optString("photo_url");
        item.content = obj.optString("content");
        item.dateline = obj.optLong("dateline");
        return item;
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

    public int getPhotoId() {
        return photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getContent() {
        return content;
    }

    public long getDateline() {
        return dateline;
    }
}
