package com.alsania.data;

import org.json.JSONObject;

/**
 * One side of a room PK: the room, its anchor's avatar, its score and its win streak.
 */
public class PkUser {

    private final int roomId;
    private final String avatar;
    private final int score;
    private final int winStreak;

    public PkUser(JSONObject obj) {
        roomId = obj.optInt("roomId");
        avatar = obj.optString("avatar");
        score = obj.optInt("score");
        winStreak = obj.optInt("winStreak");
    }

    public int getRoomId() {
        return roomId;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getScore() {
        return score;
    }

    public int getWinStreak() {
        return winStreak;
    }
}
