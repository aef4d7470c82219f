// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.entity;

public class ZegoCodecCapabilityInfo {
    public int codecId;
    public int isHardware;
}
