package com.alsania.data;

import java.util.ArrayList;

/**
 * Groups channel items under an integer id and a name, and stores a count alongside them.
 */
public class ChannelGroup {
    private int groupId;
    private String groupName;
    /**
     * The count is set on its own and is never derived from items here, so it can differ from
     * items.size().
     */
    private int count;
    private ArrayList<ChannelItem> items;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ChannelItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ChannelItem> items) {
        // Keeps the caller's list object itself, so later changes to that list show through
        // getItems().
        this.items = items;
    }
}
