/*
 * Immutable value for one board entry: the constructor sets the uid, name and avatar once and the
 * getters return them unchanged.
 */
package com.alsania.data;

/**
 * A viewer on the room's top-three contribution board.
 */
public class RankInfo {

    private final int uid;
    private final String name;
    private final String avatar;

    public RankInfo(int uid, String name, String avatar) {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
