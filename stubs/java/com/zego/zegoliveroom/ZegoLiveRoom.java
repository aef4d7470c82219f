// Stand-in for the Zego live-room SDK's ZegoLiveRoom (not served). A streaming service and device
// inside this process: login succeeds, a played stream reports started and its first (blank) frame
// drawn, publishing reports started and tells the other members of the room when a stream is added
// or removed. Streams carry no pictures. Callbacks are delivered on the main looper.
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.constants.ZegoConstants;
import com.zego.zegoliveroom.entity.ZegoCodecCapabilityInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {

    // Every logged-in instance of this process; the lock for all shared state.
    private static final Set<ZegoLiveRoom> MEMBERS = new HashSet<>();
    private static final Map<String, String> CONFIG = new HashMap<>();
    private static String userID = "";
    private static String userName = "";
    private static boolean testEnv;
    private static int audioDeviceMode;
    private static int businessType;

    private boolean initialized;
    private String roomID;
    private boolean micEnabled = true;
    private int pausedModules;
    private int audioBitrate;
    private int audioChannels;
    private int keyFrameInterval;
    private final Map<Integer, ZegoAvConfig> avConfigs = new HashMap<>();
    private final Map<Integer, Integer> codecIds = new HashMap<>();
    private final Map<Integer, HashMap<String, Object>> publishConfigs = new HashMap<>();
    private final Map<Integer, String> published = new HashMap<>();
    // the streams played, each with the address it is pulled from
    private final Map<String, String> playing = new HashMap<>();
    private final Map<Integer, Object> previewViews = new HashMap<>();
    private final Set<Integer> previewing = new HashSet<>();
    private final Map<Integer, ZegoVideoCaptureDevice> devices = new HashMap<>();

    private IZegoLivePlayerCallback2 playerCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePublisherCallback2 publisherCallback2;
    private IZegoRoomCallback roomCallback;
    private IZegoLiveEventCallback liveEventCallback;

    public static boolean setUser(String id, String name) {
        synchronized (MEMBERS) {
            userID = id;
            userName = name;
        }
        return true;
    }

    public static void setTestEnv(boolean test) {
        // The test environment, the audio device mode and the business type are only recorded
        // here; no connection or device uses them.
        testEnv = test;
    }

    public static void setAudioDeviceMode(int mode) {
        audioDeviceMode = mode;
    }

    public static void setBusinessType(int type) {
        businessType = type;
    }

    public static void setConfig(String config) {
        int eq = config.indexOf('=');
        if (eq > 0) {
            synchronized (MEMBERS) {
                CONFIG.put(config.substring(0, eq).trim(), config.substring(eq + 1).trim());
            }
        }
    }

    /**
     * The argument is ignored and the result is always true. Hardware encoding and decoding never
     * come into play.
     */
    public static boolean requireHardwareEncoder(boolean require) {
        return true;
    }

    public static boolean requireHardwareDecoder(boolean require) {
        return true;
    }

    /**
     * The app ID and app sign are not checked and init always reports code 0, whereas the real SDK
     * authenticates them and can report a failure.
     */
    public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        initialized = true;
        post(() -> callback.onInitSDK(0));
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        synchronized (MEMBERS) {
            for (Integer channel : new ArrayList<>(previewing)) {
                stopPreview(channel);
            }
        }
        initialized = false;
        return true;
    }

    /**
     * The device here has only the software AVC encoder.
     */
    public ZegoCodecCapabilityInfo[] getVideoCodecCapabilityList() {
        ZegoCodecCapabilityInfo avc = new ZegoCodecCapabilityInfo();
        avc.codecId = 0;
        avc.isHardware = 0;
        return new ZegoCodecCapabilityInfo[]{avc};
    }

    public boolean setVideoCodecId(int codecId, int channelIndex) {
        synchronized (MEMBERS) {
            codecIds.put(channelIndex, codecId);
        }
        return true;
    }

    public boolean enableMic(boolean enable) {
        // The mic flag and the paused modules are only recorded, because no audio is captured or
        // sent.
        micEnabled = enable;
        return true;
    }

    public void pauseModule(int moduleType) {
        pausedModules |= moduleType;
    }

    public void resumeModule(int moduleType) {
        pausedModules &= ~moduleType;
    }

    public boolean setAudioBitrate(int bitrate) {
        audioBitrate = bitrate;
        return true;
    }

    public boolean setAudioChannelCount(int count) {
        audioChannels = count;
        return true;
    }

    public boolean setVideoKeyFrameInterval(int seconds) {
        keyFrameInterval = seconds;
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config, int channelIndex) {
        synchronized (MEMBERS) {
            avConfigs.put(channelIndex, config);
        }
        return true;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback2 callback) {
        playerCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePublisherCallback2(IZegoLivePublisherCallback2 callback) {
        publisherCallback2 = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLiveEventCallback(IZegoLiveEventCallback callback) {
        liveEventCallback = callback;
    }

    /**
     * Joins the room (leaving the previous one) and reports success with the streams that other
     * members of this process publish there.
     */
    public boolean loginRoom(final String room, int role, final IZegoLoginCompletionCallback callback) {
        // The role is ignored. Only instances in this process count as room members, so the login
        // can list only streams published by another ZegoLiveRoom here.
        if (room == null || room.isEmpty()) {
            return false;
        }
        final ZegoStreamInfo[] streams;
        synchronized (MEMBERS) {
            if (roomID != null) {
                logoutRoom();
            }
            roomID = room;
            MEMBERS.add(this);
            List<ZegoStreamInfo> list = new ArrayList<>();
            for (ZegoLiveRoom member : MEMBERS) {
                if (member != this && room.equals(member.roomID)) {
                    for (String streamID : member.published.values()) {
                        list.add(streamInfo(streamID));
                    }
                }
            }
            streams = list.toArray(new ZegoStreamInfo[0]);
        }
        post(() -> callback.onLoginCompletion(0, streams));
        return true;
    }

    /**
     * Leaving stops what this member publishes and plays; the others in the room are told the
     * streams are gone.
     */
    public boolean logoutRoom() {
        synchronized (MEMBERS) {
            if (roomID == null) {
                return true;
            }
            for (Integer channel : new ArrayList<>(published.keySet())) {
                stopPublishing(channel);
            }
            playing.clear();
            MEMBERS.remove(this);
            roomID = null;
        }
        return true;
    }

    public boolean startPlayingStream(final String streamID, Object view, ZegoStreamExtraPlayInfo info) {
        if (streamID == null || streamID.isEmpty()) {
            return false;
        }
        synchronized (MEMBERS) {
            // The view is never drawn into, and of the extra info only the first RTMP address is
            // kept, as the play address of that stream.
            playing.put(streamID, info != null ? info.rtmpUrls[0] : streamID);
        }
        post(() -> {
            IZegoLivePlayerCallback2 callback = playerCallback;
            boolean stillPlaying;
            synchronized (MEMBERS) {
                stillPlaying = playing.containsKey(streamID);
            }
            if (callback != null && stillPlaying) {
                // State 0 is reported even for a stream that no member publishes. For example,
                // playing an ID nobody publishes still reports success and a first frame.
                callback.onPlayStateUpdate(0, streamID);
                // the stream's first (blank) frame is drawn at once
                callback.onRenderRemoteVideoFirstFrame(streamID);
            }
        });
        return true;
    }

    /** The addresses this member plays now; none while playing is paused. */
    public List<String> playingAddresses() {
        synchronized (MEMBERS) {
            return (pausedModules & 12) != 0 ? new ArrayList<>() : new ArrayList<>(playing.values());
        }
    }

    public boolean stopPlayingStream(String streamID) {
        synchronized (MEMBERS) {
            return streamID != null && playing.remove(streamID) != null;
        }
    }

    public boolean setViewMode(int mode, String streamID) {
        // The mode is ignored; the result only says whether a stream ID was given.
        return streamID != null;
    }

    public boolean setPreviewView(Object view, int channelIndex) {
        synchronized (MEMBERS) {
            // The preview view is stored but nothing is rendered into it.
            previewViews.put(channelIndex, view);
        }
        return true;
    }

    public boolean setPreviewViewMode(int mode, int channelIndex) {
        // The mode is ignored and true is always returned.
        return true;
    }

    public boolean startPreview(int channelIndex) {
        synchronized (MEMBERS) {
            previewing.add(channelIndex);
            startCapture(channelIndex);
        }
        return true;
    }

    public boolean stopPreview(int channelIndex) {
        synchronized (MEMBERS) {
            previewing.remove(channelIndex);
            if (!published.containsKey(channelIndex)) {
                stopCapture(channelIndex);
            }
        }
        return true;
    }

    public boolean setPublishConfig(HashMap<String, Object> config, int channelIndex) {
        synchronized (MEMBERS) {
            publishConfigs.put(channelIndex, config);
        }
        return true;
    }

    /**
     * Publishing needs a logged-in room. It reports state 0 for the stream and tells the other
     * members of the room that it was added.
     */
    public boolean startPublishing(final String streamID, String title, int flag, int channelIndex) {
        if (streamID == null || streamID.isEmpty()) {
            return false;
        }
        final HashMap<String, Object> info = new HashMap<>();
        synchronized (MEMBERS) {
            if (roomID == null || published.containsKey(channelIndex)) {
                return false;
            }
            published.put(channelIndex, streamID);
            startCapture(channelIndex);
            HashMap<String, Object> config = publishConfigs.get(channelIndex);
            Object target = config != null ? config.get(ZegoConstants.PublishConfig.PUBLISH_CUSTOM_TARGET) : null;
            // The info map carries only rtmpList, holding the custom publish target when one is
            // set and nothing otherwise. The real SDK fills it with addresses from its server.
            info.put("rtmpList", target != null ? new String[]{target.toString()} : new String[0]);
            notifyRoom(ZegoConstants.StreamUpdateType.Added, streamID);
        }
        post(() -> {
            IZegoLivePublisherCallback callback = publisherCallback;
            if (callback != null) {
                callback.onPublishStateUpdate(0, streamID, info);
            }
        });
        return true;
    }

    public boolean stopPublishing(int channelIndex) {
        synchronized (MEMBERS) {
            String streamID = published.remove(channelIndex);
            if (streamID == null) {
                return false;
            }
            if (!previewing.contains(channelIndex)) {
                stopCapture(channelIndex);
            }
            notifyRoom(ZegoConstants.StreamUpdateType.Deleted, streamID);
        }
        return true;
    }

    // Called under the lock.
    private void notifyRoom(final int type, String streamID) {
        final ZegoStreamInfo[] streams = {streamInfo(streamID)};
        final String room = roomID;
        for (final ZegoLiveRoom member : MEMBERS) {
            if (member != this && room.equals(member.roomID)) {
                post(() -> {
                    IZegoRoomCallback callback = member.roomCallback;
                    if (callback != null) {
                        callback.onStreamUpdated(type, streams, room);
                    }
                });
            }
        }
    }

    // Called under the lock: the channel's external capture device runs while it previews or
    // publishes. Frames it delivers are taken and dropped.
    private void startCapture(int channelIndex) {
        if (devices.containsKey(channelIndex)) {
            return;
        }
        ZegoVideoCaptureFactory factory = ZegoExternalVideoCapture.getVideoCaptureFactory(channelIndex);
        if (factory == null) {
            return;
        }
        ZegoVideoCaptureDevice device = factory.create("external_capture_" + channelIndex);
        device.allocateAndStart(new ZegoVideoCaptureDevice.Client() {
            @Override
            public void destroy() {
            }

            @Override
            public void onTextureCaptured(int textureId, int width, int height, double referenceTimeMs) {
            }
        });
        device.startCapture();
        devices.put(channelIndex, device);
    }

    private void stopCapture(int channelIndex) {
        ZegoVideoCaptureDevice device = devices.remove(channelIndex);
        if (device == null) {
            return;
        }
        device.stopCapture();
        device.stopAndDeAllocate();
        ZegoVideoCaptureFactory factory = ZegoExternalVideoCapture.getVideoCaptureFactory(channelIndex);
        if (factory != null) {
            factory.destroy(device);
        }
    }

    private static ZegoStreamInfo streamInfo(String streamID) {
        ZegoStreamInfo info = new ZegoStreamInfo();
        info.streamID = streamID;
        // The user comes from the process-wide setUser values, so every member's streams show the
        // last user set, not each publisher's own.
        info.userID = userID;
        info.userName = userName;
        return info;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
