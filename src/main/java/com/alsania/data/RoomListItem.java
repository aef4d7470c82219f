package com.alsania.data;

/**
 * A room of the in-room room list (swipe to the next room).
 */
public class RoomListItem {

    public int roomId;
    public int roomType;
    public String nickname;
    public String avatar;
}
