package com.alsania.data;

import org.json.JSONObject;

/**
 * A followed member in the push settings list; push 1 while their live notices are pushed.
 */
public class MemberBean {

    private int uid;
    private String nickname;
    private String avatar;
    private int push;

    public static MemberBean fromJson(JSONObject obj) {
        MemberBean bean = new MemberBean();
        bean.uid = obj.optInt("uid");
        bean.nickname = obj.optString("nickname");
        bean.avatar = obj.optString("avatar");
        bean.push = obj.optInt("push");
        return bean;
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

    public int getPush() {
        return push;
    }
}
