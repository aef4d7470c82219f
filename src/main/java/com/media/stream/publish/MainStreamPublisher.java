/*
 * Runs the solo mode: registers the caller's publisher callback, logs into "liveroom_<id>" as
 * anchor, and once logged in publishes "liveanchor_<id>" on channel 0 with the push URL as its
 * custom target.
 */
package com.media.stream.publish;

import com.media.laifeng.render.CameraRenderer;
import com.media.live.LivePublisher;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.constants.ZegoConstants;

/**
 * The anchor alone: the camera picture (channel 0) goes to the push URL.
 */
public class MainStreamPublisher extends StreamPublisher {

    private final IZegoLivePublisherCallback2 publisherCallback;

    public MainStreamPublisher(CameraRenderer renderer, ZegoLiveRoom liveRoom,
                               IZegoLivePublisherCallback2 publisherCallback, LivePublisher.PublishListener listener) {
        super(renderer, liveRoom, listener);
        this.publisherCallback = publisherCallback;
    }

    public void startPublish(final String roomId, final String pushUrl) {
        liveRoom.setZegoLivePublisherCallback2(publisherCallback);
        login(anchorRoom(roomId), (errorCode, streams) ->
                publish(anchorStream(roomId), pushUrl, ZegoConstants.PublishFlag.SingleAnchor, 0));
    }

    /**
     * finish() comes first so errors raised while unpublishing and logging out are not reported.
     */
    public void stopPublish() {
        finish();
        liveRoom.stopPublishing(0);
        liveRoom.logoutRoom();
    }
}
