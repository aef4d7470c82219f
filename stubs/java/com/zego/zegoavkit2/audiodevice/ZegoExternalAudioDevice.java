// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2.audiodevice;

public class ZegoExternalAudioDevice {

    private static int audioSource;

    public static void setAudioSource(int source, int channelIndex) {
        audioSource = source;
    }
}
