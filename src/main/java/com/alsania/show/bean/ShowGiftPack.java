package com.alsania.show.bean;

import org.json.JSONObject;

/**
 * A gift kept in the user's gift pack: which gift, how many, and until when it can be sent.
 */
public class ShowGiftPack {

    private int giftId;
    private String name;
    private String image;
    private int count;
    /** Expiry time in seconds, 0 for none. */
    private long expireTime;

    public static ShowGiftPack fromJson(JSONObject obj) {
        ShowGiftPack gift = new ShowGiftPack();
        gift.giftId = obj.optInt("giftid");
        gift.name = obj.optString("name");
        gift.image = obj.optString("image");
        gift.count = obj.optInt("num");
        gift.expireTime = obj.optLong("expire_time");
        return gift;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
