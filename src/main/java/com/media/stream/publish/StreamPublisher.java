package com.media.stream.publish;

import com.media.laifeng.render.CameraRenderer;
import com.media.live.LivePublisher;
import com.util.StringUtils2;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.constants.ZegoConstants;

import java.util.HashMap;

/**
 * What the three publish modes share: joining a room as anchor, publishing a stream to a push URL
 * and reporting failures while the mode is running.
 */
abstract class StreamPublisher {

    /** The SDK refused to start publishing. */
    static final int ERROR_START_PUBLISH = -109;

    protected final CameraRenderer renderer;
    protected final ZegoLiveRoom liveRoom;
    protected final LivePublisher.PublishListener listener;
    private volatile boolean active;

    StreamPublisher(CameraRenderer renderer, ZegoLiveRoom liveRoom, LivePublisher.PublishListener listener) {
        this.renderer = renderer;
        this.liveRoom = liveRoom;
        this.listener = listener;
    }

    /**
     * The stream players ask for, e.g. "liveanchor_42" for room 42.
     */
    static String anchorStream(String roomId) {
        return "liveanchor_" + roomId;
    }

    static String anchorRoom(String roomId) {
        return "liveroom_" + roomId;
    }

    /**
     * Joins the room as anchor and goes on in loggedIn. A failed login is reported; a login that
     * completes after stop() is ignored.
     */
    protected void login(String room, final IZegoLoginCompletionCallback loggedIn) {
        active = true;
        liveRoom.setZegoLivePublisherCallback((stateCode, streamID, streamInfo) -> {
            if (stateCode != 0 && active) {
                listener.onPublishError(stateCode);
            }
        });
        liveRoom.loginRoom(room, ZegoConstants.RoomRole.Anchor, (errorCode, streams) -> {
            if (!active) {
                return;
            }
            if (errorCode != 0) {
                listener.onPublishError(errorCode);
                return;
            }
            loggedIn.onLoginCompletion(errorCode, streams);
        });
    }

    /**
     * Publishes the channel's frames as streamId; with a push URL the stream also goes there.
     */
    protected void publish(String streamId, String pushUrl, int flag, int channel) {
        HashMap<String, Object> config = new HashMap<>();
        if (!StringUtils2.isEmpty(pushUrl)) {
            config.put(ZegoConstants.PublishConfig.PUBLISH_CUSTOM_TARGET, pushUrl);
        }
        liveRoom.setPublishConfig(config, channel);
        if (!liveRoom.startPublishing(streamId, "", flag, channel)) {
            listener.onPublishError(ERROR_START_PUBLISH);
        }
    }

    /**
     * Ends the mode: later SDK reports are no longer passed on.
     */
    protected void finish() {
        active = false;
    }
}
