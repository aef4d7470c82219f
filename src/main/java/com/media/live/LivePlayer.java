/*
 * Plays a remote anchor's live stream from the shared Zego live room into a given View and reports
 * the outcome to a PlayListener. startPlaying stops the previous stream and builds play info that
 * uses the stream name as its RTMP URL. It can log into the anchor's room again first, then starts
 * playback and posts a 3-second check that reports -1 unless a successful state update has arrived
 * by then. The fields idle, playStarted, errorCount and streamId are shared between these calls
 * and the three Zego callback objects registered in the constructor; state updates, stream removal
 * and repeated live event 1 can each end playback by reporting -1. release and dispose cancel
 * pending checks and stop the stream, and dispose also detaches the callbacks.
 */
package com.media.live;

import android.os.Handler;
import android.view.View;

import com.util.StringUtils2;
import com.media.zego.ZegoEngine;
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoVideoViewMode;
import com.zego.zegoliveroom.entity.ZegoPlayStats;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;

/**
 * Media player for live broadcasting using Zego streaming service.
 */
public class LivePlayer {
    /**
     * View the video is rendered into; every startPlayingStream call uses it.
     */
    private View playView;
    /**
     * Zego stream id of the form "liveanchor_<anchorId>", e.g. anchor 42 gives "liveanchor_42".
     * startPlaying replaces it, a state update overwrites or clears it, and release sets it to
     * null.
     */
    private String streamId;
    private ZegoLiveRoom liveRoom;
    /**
     * Play info for the current start; its rtmpUrls holds only the stream name given to
     * startPlaying.
     */
    private ZegoStreamExtraPlayInfo extraInfo;
    /**
     * True while no playback is expected. While it is set, failed state updates and live event 1
     * are not reported. startPlaying clears it, and every -1 report sets it again.
     */
    private boolean idle = true;
    /**
     * Count of live event 1 since the last event 2 or report; a -1 report comes when it passes 5.
     */
    private int errorCount = 0;
    /**
     * Created on the constructing thread's looper, so timeout checks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set true only by a state update of 0 and read by the timeout check.
     */
    private boolean playStarted = false;
    private LivePlayer.PlayListener listener ;

    /**
     * PlayListener wants to know what's happening when the media is being play.
     */
    public interface PlayListener {
        void onPlayStateChanged(int state);
        void onFirstFrame(String streamId);
    }


    /**
     * Construct a new player for the given anchor and register the Zego callbacks.
     */
    public LivePlayer(int anchorId, View playView, String userId) {
        this.playView = playView;
        streamId = "liveanchor_" + anchorId;
        // User id and user name are both "appuser_" plus userId, e.g. "7" gives "appuser_7".
        ZegoLiveRoom.setUser("appuser_" + userId, "appuser_" + userId);
        liveRoom = ZegoEngine.getInstance().getLiveRoom();
        liveRoom.setZegoLivePlayerCallback(new PlayerCallback());
        liveRoom.setZegoRoomCallback(new RoomCallback());
        liveRoom.setZegoLiveEventCallback(new LiveEventHandler());
    }

    /**
     * Set listener for playback related messages.
     */
    public void setPlayListener(LivePlayer.PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Switch to a new stream, then start playing. If relogin is set, the anchor's room is joined again first.
     * A failed start is reported to the listener with -1.
     */
    public void startPlaying(int anchorId, String streamName, boolean relogin) {
        // Drops timeout checks left from an earlier start, so they cannot report -1 against the
        // new stream.
        handler.removeCallbacksAndMessages(null);
        idle = false;
        playStarted = false;
        // Stops the old stream before its id is replaced; on the first call that is the id built
        // in the constructor.
        liveRoom.stopPlayingStream(this.streamId);
        this.streamId = "liveanchor_" + anchorId;
        extraInfo = new ZegoStreamExtraPlayInfo();
        extraInfo.rtmpUrls = new String[]{streamName};
        if (relogin) {
            liveRoom.logoutRoom();
            // Room id "liveroom_<anchorId>" uses the same anchor number as the stream id. Playback
            // starts in the completion callback whatever errCode it gets.
            liveRoom.loginRoom("liveroom_" + anchorId, 2, new IZegoLoginCompletionCallback() {
                @Override
                public void onLoginCompletion(int errCode, ZegoStreamInfo[] zegoStreamInfoList) {
                    // Reads streamId and extraInfo when login completes, so a newer startPlaying
                    // made before then decides what is played here.
                    boolean used = liveRoom.startPlayingStream(streamId, playView, extraInfo);
                    liveRoom.setViewMode(ZegoVideoViewMode.ScaleAspectFill, streamId);
                    // A refused start reports -1 and goes idle at once; no timeout check is
                    // posted.
                    if (!used) {
                        listener.onPlayStateChanged(-1);
                        idle = true;
                    } else {
                        scheduleTimeoutCheck();
                    }
                }
            });
        } else {
            boolean used = liveRoom.startPlayingStream(this.streamId, playView, extraInfo);
            liveRoom.setViewMode(ZegoVideoViewMode.ScaleAspectFill, this.streamId);
            if (!used) {
                listener.onPlayStateChanged(-1);
                idle = true;
            } else {
                scheduleTimeoutCheck();
            }
        }
    }

    /**
     * Schedule a task after 3 seconds to check if play has started or not.
     */
    private void scheduleTimeoutCheck() {
        // Each successful start posts another check; startPlaying, release and dispose cancel pending ones.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no state update of 0 has arrived 3000 ms after the start, playback counts as
                // failed.
                if (!playStarted) {
                    listener.onPlayStateChanged(-1);
                    idle = true;
                }
            }
        }, 3000);
    }

    /**
     * Stop playback.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // A failing state update also clears streamId, and then only the stop here is
        // skipped.
        if (liveRoom != null) {
            if (!StringUtils2.isEmpty(streamId)) {
                liveRoom.stopPlayingStream(streamId);
            }
            // The room is left even when no stream id remains to stop.
            liveRoom.logoutRoom();
        }
        extraInfo = null;
        streamId = null;
    }

    /**
     * Resumes what pause paused; both pass the same module value 12.
     */
    public void resume() {
        liveRoom.resumeModule(12);
    }

    public void pause() {
        liveRoom.pauseModule(12);
    }

    /**
     * Clean up everything. This player will be lost after this function.
     */
    public void dispose() {
        // Unlike release, also detaches the three callback objects, and leaves streamId as it is.
        handler.removeCallbacksAndMessages(null);
        liveRoom.stopPlayingStream(streamId);
        liveRoom.logoutRoom();
        liveRoom.setZegoLivePlayerCallback(null);
        liveRoom.setZegoRoomCallback(null);
        liveRoom.setZegoLiveEventCallback(null);
        extraInfo = null;
    }

    private class PlayerCallback implements IZegoLivePlayerCallback2 {
        @Override
        public void onPlayStateUpdate(int state, String stateStr) {
            // State 0 stores the callback's string as streamId, resets the event-1 count, reports
            // 0 and marks playback started, so a pending timeout check stays silent.
            if (state == 0) {
                streamId = stateStr;
                errorCount = 0;
                listener.onPlayStateChanged(state);
                playStarted = true;
            } else {
                // Any other state clears streamId, so release skips its stop and onStreamUpdated
                // no longer matches. The state is passed to the listener only while not idle.
                streamId = null;
                if (!idle) {
                    listener.onPlayStateChanged(state);
                }
                playStarted = false;
            }
        }

        @Override
        public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {

        }

        @Override
        public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

        }

        @Override
        public void onPlayStatsUpdate(ZegoPlayStats zegoPlayStats) {

        }

        @Override
        public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

        }

        @Override
        public void onVideoSizeChangedTo(String s, int i, int i1) {

        }

        @Override
        public void onRecvRemoteAudioFirstFrame(String s) {

        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String s) {

        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String s) {
            // Forwards the stream id of the first rendered remote video frame.
            listener.onFirstFrame(s);
        }

        @Override
        public void onRemoteCameraStatusUpdate(String s, int i, int i1) {

        }

        @Override
        public void onRemoteMicStatusUpdate(String s, int i, int i1) {

        }

        @Override
        public void onVideoDecoderError(int i, int i1, String s) {

        }
    }

    private class RoomCallback implements IZegoRoomCallback {
        @Override
        public void onDisconnect(int i, String s) {

        }

        @Override
        public void onKickOut(int i, String s, String s1) {

        }

        @Override
        public void onNetworkQuality(String s, int i, int i1) {

        }

        @Override
        public void onReconnect(int i, String s) {

        }

        @Override
        public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo zegoRoomInfo, String s) {

        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfoList, String s) {

        }

        @Override
        public void onStreamUpdated(int i, ZegoStreamInfo[] zegoStreamInfoList, String s) {
            // Each listed stream is compared with the current streamId; a null streamId never
            // matches, because equals(null) is false.
            for (ZegoStreamInfo streamInfo : zegoStreamInfoList) {
                // Update type 2002 on the stream being played ends playback
                if (streamInfo.streamID.equals(streamId) && i == 2002) {
                    listener.onPlayStateChanged(-1);
                    idle = true;
                }
            }
        }

        @Override
        public void onTempBroken(int i, String s) {

        }

        @Override
        public void onTokenWillExpired(String s, int i) {

        }
    }

    private class LiveEventHandler implements IZegoLiveEventCallback {
        @Override
        public void onLiveEvent(int event, HashMap<String, String> params) {
            switch (event) {
                // Each event 1 during playback adds one; the sixth in a row (count 6 > 5) reports
                // -1, goes idle and resets the count. Five events followed by event 2 report
                // nothing.
                case 1:
                    if (!idle) {
                        errorCount++;
                        if (errorCount > 5) {
                            listener.onPlayStateChanged(-1);
                            idle = true;
                            errorCount = 0;
                        }
                    }
                    break;
                case 2:
                    // Event 2 restarts the count of event 1 from zero.
                    errorCount = 0;
                    break;
            }
        }
    }
}
