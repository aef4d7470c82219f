/*
 * Carries a room's id, nickname and large avatar, built from a raw JSON string.
 */
package com.alsania.show.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomBean {
    private String nickname;
    private String big_avatar;
    private int roomid;

    /**
     * Returns null when data is null or is not valid JSON, since the bean is created only after
     * the JSONObject constructor succeeds. Otherwise, absent keys give an empty string or 0.
     */
    public static RoomBean jsonToBean(String data) {
        RoomBean roomBean = null;
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                roomBean = new RoomBean();
                roomBean.setNickname(jsonObject.optString("nickname"));
                roomBean.setBig_avatar(jsonObject.optString("big_avatar"));
                roomBean.setRoomid(jsonObject.optInt("roomid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomBean;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBig_avatar() {
        return big_avatar;
    }

    public void setBig_avatar(String big_avatar) {
        this.big_avatar = big_avatar;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }
}
