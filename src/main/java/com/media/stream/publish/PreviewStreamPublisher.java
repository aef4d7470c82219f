/*
 * Runs in order. startPreview stores the view and starts channel 0's preview at the configured
 * quality. startPublish logs into "liveroom_<id>", publishes channel 0 and plays the link stream
 * into that same view. stopPublish stops what was started.
 */
package com.media.stream.publish;

import android.view.TextureView;

import com.media.laifeng.StreamConfigProvider;
import com.media.laifeng.render.CameraRenderer;
import com.media.live.LivePublisher;
import com.util.StringUtils2;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.constants.ZegoConstants;
import com.zego.zegoliveroom.constants.ZegoVideoViewMode;

/**
 * Owns the SDK preview view. Publishing through it sends the camera (channel 0) to the push URL
 * and shows the linked stream in the preview view.
 */
public class PreviewStreamPublisher extends StreamPublisher {

    private final IZegoLivePublisherCallback2 publisherCallback;
    /**
     * Null until startPreview; startPublish and setPreviewState use whatever is stored here.
     */
    private TextureView view;
    /**
     * Set only when a link was played, so stopPublish stops exactly that stream.
     */
    private String linkStream;

    public PreviewStreamPublisher(CameraRenderer renderer, ZegoLiveRoom liveRoom,
                                  IZegoLivePublisherCallback2 publisherCallback, LivePublisher.PublishListener listener) {
        super(renderer, liveRoom, listener);
        this.publisherCallback = publisherCallback;
    }

    /**
     * Starts capturing with the default quality so the first frames are ready before publishing.
     */
    public void startPreview(StreamConfigProvider config, TextureView view) {
        this.view = view;
        ZegoAvConfig avConfig = new ZegoAvConfig(config.getDefaultPreset());
        avConfig.setVideoBitrate(config.getDefaultBitrate());
        avConfig.setVideoFPS(config.getFps());
        // Channel 0, the same channel the preview and publish use.
        liveRoom.setAVConfig(avConfig, 0);
        liveRoom.setPreviewView(view, 0);
        liveRoom.setPreviewViewMode(ZegoVideoViewMode.ScaleAspectFill, 0);
        liveRoom.startPreview(0);
    }

    public void startPublish(final String roomId, final String pushUrl, final String link) {
        liveRoom.setZegoLivePublisherCallback2(publisherCallback);
        login(anchorRoom(roomId), (errorCode, streams) -> {
            // JoinPublish here, where MainStreamPublisher uses SingleAnchor for the same stream
            // name.
            publish(anchorStream(roomId), pushUrl, ZegoConstants.PublishFlag.JoinPublish, 0);
            // A null or empty link publishes without playing anything.
            if (!StringUtils2.isEmpty(link)) {
                linkStream = link;
                liveRoom.startPlayingStream(link, view, null);
                // The view mode is keyed by the played stream's id, not by channel as in
                // startPreview.
                liveRoom.setViewMode(ZegoVideoViewMode.ScaleAspectFill, link);
            }
        });
    }

    public void stopPublish() {
        finish();
        if (linkStream != null) {
            liveRoom.stopPlayingStream(linkStream);
            linkStream = null;
        }
        liveRoom.stopPublishing(0);
        liveRoom.logoutRoom();
    }

    /**
     * state is a View visibility (View.VISIBLE, View.INVISIBLE, View.GONE) for the preview view.
     */
    public void setPreviewState(int state) {
        // Before startPreview there is no view, and the call does nothing.
        if (view != null) {
            view.setVisibility(state);
        }
    }
}
