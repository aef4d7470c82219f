/*
 * Builds one user row from list JSON through fromJson. Afterwards uid, nickname, avatar and
 * relation can be changed through setters, for example to update relation after a follow, without
 * parsing again. winnerImage is never read from JSON and stays null until setWinnerImage is
 * called.
 */
package com.alsania.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user row of the follow, fan, praise and search lists. relation: 0 or 1 not followed,
 * 2 followed, 3 mutual.
 */
public class FriendInfo implements Serializable {

    /**
     * Kept at 1 so serialized rows stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int uid;
    private String nickname;
    private String avatar;
    private int gender;
    /** yyyy-MM-dd */
    private String birthday;
    private String signature;
    private int level;
    private int relation;
    private int praiseCount;
    /** 1 while the user is live. */
    private int anchorStatus;
    private String attentionLevelIcon;
    /**
     * Not part of fromJson; only setWinnerImage fills it.
     */
    private String winnerImage;

    /** Reads one user object of a list answer. */
    public static FriendInfo fromJson(JSONObject obj) {
        FriendInfo info = new FriendInfo();
        info.uid = obj.optInt("uid");
        info.nickname = obj.optString("nickname");
        info.avatar = obj.optString("avatar");
        info.gender = obj.optInt("gender");
        info.birthday = obj.optString("birthday");
        info.signature = obj.optString("signature");
        info.level = obj.optInt("level");
        // Stored raw with the codes of the class comment; a missing key gives 0, which counts as
        // not followed.
        info.relation = obj.optInt("relation");
        info.praiseCount = obj.optInt("praise_count");
        // anchor_status is kept as the raw number, 1 while live and 0 when the key is missing.
        info.anchorStatus = obj.optInt("anchor_status");
        info.attentionLevelIcon = obj.optString("attention_level_icon");
        return info;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public int getLevel() {
        return level;
    }

    public int getRelation() {
        return relation;
    }

    /**
     * Lets a list update a row in place after following or unfollowing; the caller must pass one
     * of the relation codes.
     */
    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getAnchorStatus() {
        return anchorStatus;
    }

    public String getAttentionLevelIcon() {
        return attentionLevelIcon;
    }

    public String getWinnerImage() {
        return winnerImage;
    }

    public void setWinnerImage(String winnerImage) {
        this.winnerImage = winnerImage;
    }
}
