// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.constants;

public class ZegoVideoViewMode {
    public static final int ScaleAspectFill = 1;
}
