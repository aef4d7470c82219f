// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2.enums;

public enum VideoPixelFormat {
    RGBA32
}
