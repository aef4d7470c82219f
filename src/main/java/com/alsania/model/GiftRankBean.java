package com.alsania.model;

/**
 * An entry of the room's live gift ranking: who sent, which gift image, how many.
 */
public class GiftRankBean {

    private int uid;
    private String nickname;
    private String giftUrl;
    private int giftNum;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    /** Same sender, gift and count. */
    public boolean isSameAs(GiftRankBean other) {
        return other != null && uid == other.uid && giftNum == other.giftNum
                && (giftUrl == null ? other.giftUrl == null : giftUrl.equals(other.giftUrl));
    }
}
