// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2.videorender;

import com.zego.zegoavkit2.entities.VideoFrame;
import com.zego.zegoavkit2.enums.VideoPixelFormat;

public interface IZegoVideoRenderCallback {
    void setFlipMode(String streamID, int mode);

    void setRotation(String streamID, int rotation);

    void onVideoRenderCallback(VideoFrame frame, VideoPixelFormat format, String streamID);
}
