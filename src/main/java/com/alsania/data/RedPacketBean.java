package com.alsania.data;

/**
 * A red packet announced in a room: who sent it, its game id, and when it opens. dateline is the
 * opening time and baseTime the server time at announcement, both in seconds.
 */
public class RedPacketBean {

    private int uid;
    private String nickname;
    private String avatar;
    private int gameId;
    private int roomId;
    private long dateline;
    private long baseTime;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public long getEndTime() {
        return dateline;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public long getCurrentTime() {
        return baseTime;
    }
}
