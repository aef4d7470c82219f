package com.alsania.data;

/**
 * The result of claiming a red packet: the sender's name and icon and the amount won.
 */
public class RedPacketInfo {

    private final String senderName;
    private final String iconUrl;
    private final int money;

    public RedPacketInfo(String senderName, String iconUrl, int money) {
        this.senderName = senderName;
        this.iconUrl = iconUrl;
        this.money = money;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getMoney() {
        return money;
    }
}
