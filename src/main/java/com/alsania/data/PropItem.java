package com.alsania.data;

import java.io.Serializable;

/**
 * A prop of the store or of the user's bag. type: 1 common, 2 luxury, 3 special. count is the
 * number left (owned, or in stock on the store page); vipLevel is the VIP level needed, 0 none.
 */
public class PropItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String imageUrl;
    private int type;
    private int price;
    private int count;
    private int vipLevel;

    public PropItem(int id, String name, String imageUrl, int type, int price, int count, int vipLevel) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.type = type;
        this.price = price;
        this.count = count;
        this.vipLevel = vipLevel;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public int getRemainCount() {
        return count;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
