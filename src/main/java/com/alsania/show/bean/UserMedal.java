package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A medal of the medal wall. status 1 owned, 0 not owned; indate is the days left (0 expired);
 * isShow 1 while worn.
 */
public class UserMedal implements Serializable {

    private static final long serialVersionUID = 1L;

    private int medalId;
    private String medalUrl;
    private String desc;
    private int status;
    private int indate;
    private int isShow;

    /** Fills the medal from one entry of a medal list. */
    protected void read(JSONObject obj) {
        medalId = obj.optInt("medalId");
        medalUrl = obj.optString("medalUrl");
        desc = obj.optString("desc");
        status = obj.optInt("status");
        indate = obj.optInt("indate");
        isShow = obj.optInt("isShow");
    }

    public static UserMedal fromJson(JSONObject obj) {
        UserMedal medal = new UserMedal();
        medal.read(obj);
        return medal;
    }

    public int getMedalId() {
        return medalId;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public int getIndate() {
        return indate;
    }

    public int getIsShow() {
        return isShow;
    }
}
