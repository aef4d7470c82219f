/*
 * Holds a partner's id, name, birthday, intro, gender, avatar and vote count, parsed from one JSON
 * string. The birthday arrives as a count of seconds and is stored as a Date.
 */
package com.alsania.data;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢麦搭档信息
 * <p/>
 */
public class PartnerInfo implements Serializable {
    private int partnerId;//拍档id
    private String username;//名字
    private Date birthday;
    private String intro;//简介
    private int gender;//性别
    private String avatar;//头像
    private int voteNum;//votenum:(int)投票计数


    /**
     * Null input returns null. The object is created before the JSON is parsed, so malformed JSON
     * still returns an object with defaults and a null birthday. A successful parse always sets a
     * birthday.
     */
    public static PartnerInfo parse(String result) {
        PartnerInfo info = null;
        if (result != null) {
            try {
                info = new PartnerInfo();
                JSONObject object = new JSONObject(result);
                info.setPartnerId(object.optInt("partnerid"));
                info.setUsername(object.optString("username"));
                info.setIntro(object.optString("intro"));
                info.setAvatar(object.optString("avatar"));
                info.setGender(object.optInt("gender"));
                info.setVoteNum(object.optInt("votenum"));

                // A missing birthday reads as 0 and becomes the epoch date, not null.
                long longBirth = object.optLong("birthday");
                // The value is in seconds and Date takes milliseconds, hence the multiply; for
                // example, 86400 becomes 86400000 ms, one day after the epoch. The product is
                // computed as a long.
                Date date = new Date(longBirth * 1000);
                info.setBirthday(date);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
