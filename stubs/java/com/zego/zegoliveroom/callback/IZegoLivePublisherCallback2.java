// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.callback;

public interface IZegoLivePublisherCallback2 {
    void onPreviewVideoFirstFrame(int channelIndex);

    void onSendLocalAudioFirstFrame(int channelIndex);

    void onSendLocalVideoFirstFrame(int channelIndex);

    void onCaptureVideoFirstFrame(int channelIndex);

    void onCaptureVideoSizeChangedTo(int channelIndex, int width, int height);

    void onVideoEncoderError(int codecID, int errorCode, int channelIndex);
}
