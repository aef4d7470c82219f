// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2.videorender;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the external render settings. The streams here carry no pictures, so the callback is
 * never handed a frame.
 */
public class ZegoExternalVideoRender {

    private static VideoRenderType renderType = VideoRenderType.VIDEO_RENDER_TYPE_NONE;
    private static IZegoVideoRenderCallback callback;
    private static final Set<String> ENABLED = new HashSet<>();

    public static synchronized void setVideoRenderType(VideoRenderType type) {
        renderType = type;
        if (type == VideoRenderType.VIDEO_RENDER_TYPE_NONE) {
            ENABLED.clear();
        }
    }

    public static synchronized void setVideoRenderCallback(IZegoVideoRenderCallback renderCallback) {
        callback = renderCallback;
    }

    public static synchronized boolean enableVideoRender(boolean enable, String streamID) {
        if (streamID == null) {
            return false;
        }
        if (enable) {
            ENABLED.add(streamID);
        } else {
            ENABLED.remove(streamID);
        }
        return true;
    }
}
