/*
 * Runs the PK mode as a sequence of steps. startPublish points the SDK's external render at a new
 * frame source and gives that source to the renderer. It then logs into the link room and, once
 * in, publishes two streams and plays a partner. LinkRoomCallback keeps the partner current as
 * streams come and go, and it shares partnerStream with playPartner and stopPartner, so at most
 * one partner plays. stopPublish undoes each step and clears frameSource, which the callback
 * checks before acting.
 */
package com.media.stream.publish;

import com.media.laifeng.render.CameraRenderer;
import com.media.live.LivePublisher;
import com.media.video.ExternalVideoRender;
import com.zego.zegoavkit2.videorender.VideoRenderType;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoConstants;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

/**
 * Linked with another anchor (PK) in the link room: each anchor publishes its bare camera there
 * (channel 1, stream "..._pk") and plays the other's, whose frames are mixed beside its own
 * camera; the mixed picture (channel 0) goes to the push URL.
 */
public class AudioStreamPublisher extends StreamPublisher {

    /**
     * Marks link streams: this anchor's own link stream is named with it, and playPartner accepts
     * only ids that end in it.
     */
    private static final String LINK_SUFFIX = "_pk";

    /**
     * Non-null from startPublish until stopPublish; the room callback ignores updates while it is
     * null.
     */
    private ExternalVideoRender frameSource;
    /**
     * Set in startPublish, e.g. room 42 gives "liveanchor_42_pk"; playPartner compares against it
     * so this anchor never plays its own stream.
     */
    private String ownLinkStream;
    /**
     * The one stream being played, or null; while it is set, every other link stream is ignored.
     */
    private String partnerStream;

    public AudioStreamPublisher(CameraRenderer renderer, ZegoLiveRoom liveRoom, LivePublisher.PublishListener listener) {
        super(renderer, liveRoom, listener);
    }

    public void startPublish(final String roomId, final String pushUrl, String link) {
        frameSource = new ExternalVideoRender();
        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_EXTERNAL_INTERNAL_RGB);
        ZegoExternalVideoRender.setVideoRenderCallback(frameSource);
        frameSource.start();
        renderer.setFrameSource(frameSource);
        renderer.setRenderMode(2);
        renderer.startFilter();
        ownLinkStream = anchorStream(roomId) + LINK_SUFFIX;
        // Set before login so that streams added after login reach playPartner.
        liveRoom.setZegoRoomCallback(new LinkRoomCallback());
        // Logs into the room named by link as given, not anchorRoom(roomId), so both anchors meet
        // in the same room.
        login(link, (errorCode, streams) -> {
            // Channel 1 gets no push URL, so this stream is published only in the room, for the
            // partner.
            publish(ownLinkStream, null, ZegoConstants.PublishFlag.JoinPublish, 1);
            publish(anchorStream(roomId), pushUrl, ZegoConstants.PublishFlag.SingleAnchor, 0);
            // Streams already in the room at login, e.g. with own "liveanchor_42_pk", the ids
            // "liveanchor_42_pk" and "liveanchor_7" are skipped and "liveanchor_7_pk" is played.
            for (ZegoStreamInfo stream : streams) {
                playPartner(stream.streamID);
            }
        });
    }

    // Only one partner at a time: the first link stream that is not ours.
    private void playPartner(String streamId) {
        // Also skips a second link stream while one partner plays, e.g. "liveanchor_9_pk" arriving
        // after "liveanchor_7_pk".
        if (partnerStream != null || streamId == null || streamId.equals(ownLinkStream) || !streamId.endsWith(LINK_SUFFIX)) {
            return;
        }
        partnerStream = streamId;
        frameSource.enable(streamId);
        liveRoom.startPlayingStream(streamId, null, null);
    }

    // The partner's last frame is dropped too, so the camera fills the picture again.
    private void stopPartner() {
        if (partnerStream != null) {
            liveRoom.stopPlayingStream(partnerStream);
            partnerStream = null;
            if (frameSource != null) {
                frameSource.stop();
                frameSource.start();
            }
        }
    }

    public void stopPublish() {
        // Called first so that SDK reports raised by the teardown below are not passed to the
        // listener.
        finish();
        if (partnerStream != null) {
            liveRoom.stopPlayingStream(partnerStream);
            partnerStream = null;
        }
        if (frameSource != null) {
            // Unhooked before stop so the SDK holds no callback to the stopped source.
            ZegoExternalVideoRender.setVideoRenderCallback(null);
            frameSource.stop();
            frameSource = null;
        }
        renderer.stopFilter();
        renderer.setRenderMode(0);
        renderer.setFrameSource(null);
        liveRoom.setZegoRoomCallback(null);
        // Both channels opened in startPublish are stopped before leaving the room.
        liveRoom.stopPublishing(1);
        liveRoom.stopPublishing(0);
        liveRoom.logoutRoom();
    }

    private class LinkRoomCallback implements IZegoRoomCallback {

        @Override
        public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
            if (frameSource == null) {
                return;
            }
            for (ZegoStreamInfo stream : streamList) {
                // Added streams go through playPartner's filter. A deletion matters only for the
                // current partner, and equals is false while partnerStream is null.
                if (type == ZegoConstants.StreamUpdateType.Added) {
                    playPartner(stream.streamID);
                } else if (type == ZegoConstants.StreamUpdateType.Deleted && stream.streamID.equals(partnerStream)) {
                    stopPartner();
                }
            }
        }

        @Override
        public void onKickOut(int reason, String roomID, String customReason) {
        }

        @Override
        public void onDisconnect(int errorCode, String roomID) {
        }

        @Override
        public void onReconnect(int errorCode, String roomID) {
        }

        @Override
        public void onTempBroken(int errorCode, String roomID) {
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
        }

        @Override
        public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo info, String roomID) {
        }

        @Override
        public void onNetworkQuality(String userID, int txQuality, int rxQuality) {
        }

        @Override
        public void onTokenWillExpired(String roomID, int remainTimeInSecond) {
        }
    }
}
