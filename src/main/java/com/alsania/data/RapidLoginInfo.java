/*
 * Holds the account details returned by a quick login, all as strings parsed from one JSON reply.
 * A toString prints every field with a label.
 */
package com.alsania.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rapid Login Info
 * <p/>
 */
public class RapidLoginInfo implements Serializable {
    private String nickname;
    private String property;
    private String treasure;
    private String uid;
    private String username;
    private String password;
    private String gender;
    private String avatar;

    public RapidLoginInfo() {


    }

    /**
     * Null input gives null. Otherwise the object exists before parsing, so malformed JSON returns
     * an object whose fields are all null. A good reply fills every field with its value or an
     * empty string.
     */
    public static RapidLoginInfo parse(String result) {

        RapidLoginInfo info = null;
        if (result != null) {
            info = new RapidLoginInfo();

            try {
                JSONObject obj = new JSONObject(result);

                boolean isnull = obj.isNull("nickname");
                info.setNickname(obj.optString("nickname"));

                isnull = obj.isNull("poperty");
                // The property field is read from the "poperty" key, and toString prints it under
                // that same label.
                info.setProperty(obj.optString("poperty"));

                isnull = obj.isNull("treasure");
                info.setTreasure(obj.optString("treasure"));

                isnull = obj.isNull("uid");
                // uid is kept as a string, so no numeric check or conversion happens here.
                info.setUid(obj.optString("uid"));

                isnull = obj.isNull("username");
                info.setUsername(obj.optString("username"));


                isnull = obj.isNull("gender");
                info.setGender(obj.optString("gender"));


                isnull = obj.isNull("password");
                info.setPassword(obj.optString("password"));

                isnull = obj.isNull("avatar");
                info.setAvatar(obj.optString("avatar"));


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return info;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, each with a label, on one line.
        return "RapidLoginInfo [nickname=" + nickname + ", poperty=" + property + ", treasure=" + treasure + ", uid=" + uid + ", username=" + username + ", passwd=" + password
                + ", gender=" + gender + ", avatar=" + avatar + "]";
    }


    public void setUid(String uid) {
        this.uid = uid;
    }


    public void setUsername(String username) {
        this.username = username;
    }


    public void setPassword(String password) {
        this.password = password;
    }


    public void setGender(String gender) {
        this.gender = gender;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public void setProperty(String property) {
        this.property = property;
    }


    public void setTreasure(String treasure) {
        this.treasure = treasure;
    }


}
