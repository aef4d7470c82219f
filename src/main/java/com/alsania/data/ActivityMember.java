/*
 * Plain member record built from a JSON string by fromJson, which maps the server's snake_case
 * fields onto the setters and converts the dateline from seconds.
 */
package com.alsania.data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMember {

    private int memberId;
    private int actId;
    private int uid;
    private String avatar;
    private String nickname;
    private String note;
    private int joinFlag;
    private Date dateline;

    /**
     * Returns null only for a null string. Invalid JSON is printed and yields a member with every
     * field at its default, because the exception can come only from the JSONObject constructor;
     * missing keys give 0 or an empty string through the opt getters.
     */
    public static ActivityMember fromJson(String json) {
        if (json == null) {
            return null;
        }
        ActivityMember result = new ActivityMember();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            result.setMemberId(jsonObject.optInt("id"));
            result.setActId(jsonObject.optInt("act_id"));
            result.setUid(jsonObject.optInt("uid"));
            result.setAvatar(jsonObject.optString("avatar"));
            result.setNickname(jsonObject.optString("nickname"));
            result.setNote(jsonObject.optString("note"));
            result.setJoinFlag(jsonObject.optInt("join_flag"));
            // The dateline arrives in seconds while Date takes milliseconds, hence the factor of
            // 1000: 1500 becomes 1,500,000 ms after the epoch, and a missing value gives the epoch
            // itself.
            long dateline = jsonObject.optLong("dateline");
            result.setDateline(new Date(dateline * 1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setDateline(Date dateline) {
        this.dateline = dateline;
    }
}
