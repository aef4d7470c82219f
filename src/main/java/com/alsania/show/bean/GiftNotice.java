package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One gift record of the gift log: the other user (receiver of a sent gift, sender of a received
 * one), the gift and its count, and the time in seconds.
 */
public class GiftNotice {

    private int uid;
    private String nickname;
    private String avatar;
    private int giftId;
    private String giftName;
    private String giftImage;
    private int count;
    private long dateline;
    private boolean sent;

    public static GiftNotice fromJson(JSONObject obj, boolean sent) {
        GiftNotice notice = new GiftNotice();
        notice.uid = obj.optInt("uid");
        notice.nickname = obj.optString("nickname");
        notice.avatar = obj.optString("avatar");
        notice.giftId = obj.optInt("giftid");
        notice.giftName = obj.optString("gift_name");
        notice.giftImage = obj.optString("gift_image");
        notice.count = obj.optInt("num");
        notice.dateline = obj.optLong("dateline");
        notice.sent = sent;
        return notice;
    }

    /** The gifts the user sent, from data "items". */
    public static ArrayList<GiftNotice> json2MySendGiftBean(JSONObject data) {
        return parseList(data, true);
    }

    /** The gifts the user received, from data "items". */
    public static ArrayList<GiftNotice> json2MyGiftBean(JSONObject data) {
        return parseList(data, false);
    }

    private static ArrayList<GiftNotice> parseList(JSONObject data, boolean sent) {
        ArrayList<GiftNotice> list = new ArrayList<>();
        JSONArray items = data.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.optJSONObject(i);
                if (obj != null) {
                    list.add(fromJson(obj, sent));
                }
            }
        }
        return list;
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

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public int getCount() {
        return count;
    }

    public long getDateline() {
        return dateline;
    }

    public boolean isSent() {
        return sent;
    }
}
