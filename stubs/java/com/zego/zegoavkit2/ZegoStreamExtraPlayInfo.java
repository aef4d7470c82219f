// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2;

public class ZegoStreamExtraPlayInfo {
    public String[] rtmpUrls;
}
