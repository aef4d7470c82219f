/*
 * Builds one guarded anchor from a JSON object. fromJson copies each key into a private field, and
 * the getters only read the fields back, so a bean never changes after it is built.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

/**
 * An anchor guarded by an army, with the army's contribution to her. occupyStatus: 1 newly
 * taken, 2 held, 3 lost.
 */
public class TeamProtectAnchorBean {

    private int uid;
    private int roomId;
    private String nickName;
    private String avatar;
    private int toltalContribution;
    private int occupyStatus;

    /**
     * Keys that are missing give 0 or the empty string, as optInt and optString return.
     * occupyStatus keeps whatever number the server sends; no code checks it against the 1, 2, 3
     * codes.
     */
    public static TeamProtectAnchorBean fromJson(JSONObject obj) {
        TeamProtectAnchorBean bean = new TeamProtectAnchorBean();
        bean.uid = obj.optInt("uid");
        bean.roomId = obj.optInt("roomId");
        bean.nickName = obj.optString("nickName");
        bean.avatar = obj.optString("avatar");
        bean.toltalContribution = obj.optInt("toltalContribution");
        bean.occupyStatus = obj.optInt("occupyStatus");
        return bean;
    }

    public int getUid() {
        return uid;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getToltalContribution() {
        return toltalContribution;
    }

    public int getOccupyStatus() {
        return occupyStatus;
    }
}
