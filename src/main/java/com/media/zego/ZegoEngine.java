/*
 * Lazily created holder for one ZegoLiveRoom. init stores the app credentials and applies global
 * SDK settings before initSDK. On successful init it requests hardware coding and selects codec 3
 * only if the capability list reports a hardware implementation of it. getLiveRoom re-runs init
 * with the stored credentials after release has cleared the room, so callers should fetch the room
 * through it. The encoder switch methods do nothing while no room exists.
 */
package com.media.zego;

import com.zego.zegoavkit2.audiodevice.ZegoExternalAudioDevice;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoCodecCapabilityInfo;

/**
 * SDK Engine
 */

public class ZegoEngine {

    public static ZegoEngine instance;


    private ZegoLiveRoom liveRoom;
    private long appId;
    private byte[] appSign;
    private boolean hardwareEncoderActive = false;

    /**
     * Every call takes the class lock, not only the first.
     */
    public static ZegoEngine getInstance() {
        synchronized (ZegoEngine.class) {
            if (instance == null) {
                instance = new ZegoEngine();
            }
        }
        return instance;
    }

    public void init(long appId, byte[] appSign) {
        this.appId = appId;
        this.appSign = appSign;
        liveRoom = new ZegoLiveRoom();
        ZegoLiveRoom.setTestEnv(false);
        ZegoLiveRoom.setAudioDeviceMode(3);
        ZegoLiveRoom.setBusinessType(0);
        ZegoLiveRoom.setConfig("room_retry_time=3600");
        ZegoLiveRoom.setConfig("play_buffer_level_ms_for_cdn_stream=3000");
        ZegoExternalAudioDevice.setAudioSource(1, 0);
        liveRoom.initSDK(appId, appSign, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int i) {
                // Only a result of 0 counts as success; any other value skips the codec setup
                // below.
                if (i == 0) {
                    // 初始化SDK成功
                    ZegoLiveRoom.requireHardwareEncoder(true);
                    ZegoLiveRoom.requireHardwareDecoder(true);
                    // The flag is reset before scanning, so it reflects only this init's
                    // capability list.
                    hardwareEncoderActive = false;
                    for (ZegoCodecCapabilityInfo info : liveRoom.getVideoCodecCapabilityList()) {
                        if (info.codecId == 3) {
                            if (info.isHardware == 1) {
                                hardwareEncoderActive = true;
                                break;
                            }
                        }
                    }
                    if (hardwareEncoderActive) {
                        liveRoom.setVideoCodecId(3, 0);
                    }
                }
            }
        });
    }

    public ZegoLiveRoom getLiveRoom() {
        if (liveRoom == null) {
            init(appId, appSign);
        }
        return liveRoom;
    }

    public void release() {
        if (liveRoom != null) {
            liveRoom.unInitSDK();
            liveRoom = null;
        }
    }

    public void useSoftwareEncoder() {
        if (liveRoom != null) {
            liveRoom.setVideoCodecId(0, 0);
        }
    }

    public void useHardwareEncoder() {
        if (liveRoom != null) {
            liveRoom.setVideoCodecId(3, 0);
        }
    }

    public boolean isHardwareEncoder() {
        // Reports what the capability scan found, not the codec chosen later by useSoftwareEncoder
        // or useHardwareEncoder.
        return hardwareEncoderActive;
    }

}
