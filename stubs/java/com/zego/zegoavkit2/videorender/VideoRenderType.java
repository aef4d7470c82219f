// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2.videorender;

public enum VideoRenderType {
    VIDEO_RENDER_TYPE_NONE,
    VIDEO_RENDER_TYPE_EXTERNAL_INTERNAL_RGB
}
