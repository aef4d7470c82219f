package com.alsania.data;

/**
 * A gift the PK winner can pick as the loser's punishment.
 */
public class PkPunishGift {

    private int giftId;
    private String url;
    private String name;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getImage() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
