/*
 * A serializable pair of an integer id and a display name for one channel entry. Both stay at 0
 * and null until their setters run.
 */
package com.alsania.data;

import java.io.Serializable;

public class ChannelItem implements Serializable {
    private int itemId;
    private String itemName;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
