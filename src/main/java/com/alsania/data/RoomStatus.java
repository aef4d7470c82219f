package com.alsania.data;

/**
 * The room's broadcast state as last reported: live status (1 live) and viewers online.
 */
public class RoomStatus {

    public int liveStatus;
    public int onlineNum;
}
