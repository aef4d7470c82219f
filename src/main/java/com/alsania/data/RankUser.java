/*
 * Describes one user on a ranking, together with the room, gift and rank value shown for them,
 * read field by field from one JSON object.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * 模型对象：排行榜上的用户
 */
public class RankUser {

    private int uid;// 用户ID
    private String nickname;// 用户昵称
    private String avatar;// 用户头像
    private String creditUrl;
    private int roleType;
    private String mediaUrl;

    private int roomId;
    private int giftId;
    private String giftName;
    private String giftImage;
    /**
     * The rank value is kept as the string the server sent, so no number format is assumed.
     */
    private String rankValue;

    private int liveStatus;

    /**
     * Null input returns null. Otherwise parse either returns a new object or throws.
     */
    public static RankUser parse(JSONObject data) {
        RankUser rankUser = null;
        if (data != null) {
            rankUser = new RankUser();
            // uid is read as a string and parsed, so both 42 and "42" give 42. A missing uid reads
            // as "" and makes Integer.parseInt throw NumberFormatException out of parse;
            // RankResult catches it and drops the whole result.
            rankUser.setUid(Integer.parseInt(data.optString("uid")));
            rankUser.setNickname(data.optString("nickname"));
            rankUser.setAvatar(data.optString("avatar"));
            rankUser.setCreditUrl(data.optString("credit_url"));
            // Unlike uid, the other integers use optInt and fall back to 0 when missing.
            rankUser.setRoleType(data.optInt("role_type"));
            rankUser.setGiftId(data.optInt("giftid"));
            rankUser.setRoomId(data.optInt("roomid"));
            // The media address comes from the key "media_url_android".
            rankUser.setMediaUrl(data.optString("media_url_android"));
            rankUser.setGiftName(data.optString("gift_name"));
            rankUser.setGiftImage(data.optString("gift_image"));
            rankUser.setRankValue(data.optString("rank_value"));
            // This key is camel case, "liveStatus", unlike the snake-case keys above. A reply that
            // sends "live_status" instead leaves the value at 0.
            rankUser.setLiveStatus(data.optInt("liveStatus"));
        }
        return rankUser;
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

    public String getCreditUrl() {
        return creditUrl;
    }

    public void setCreditUrl(String creditUrl) {
        this.creditUrl = creditUrl;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }


    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return this.giftImage;
    }

    public void setGiftImage(String image) {
        this.giftImage = image;
    }

    public String getRankValue() {
        return rankValue;
    }

    public void setRankValue(String rankValue) {
        this.rankValue = rankValue;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }
}
