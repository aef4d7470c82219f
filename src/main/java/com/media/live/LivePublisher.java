/*
 * Publishes local media through the shared Zego live room in one of three modes, each handled by
 * its own publisher object: main, preview with a link, and audio with a link. Each publish method
 * records the room id and stream name, then calls applyConfig. applyConfig can stop the current
 * mode first, sets audio settings and AV configs for channels 0 and 1, and routes renderer frames
 * into two external capture sources before recording the new mode. restartStream, used by
 * changeStream and the encoder error callback, runs the current mode again with a new stream name.
 * A live-event handler reports -108 after six event 3s in a row, and on event 6 schedules a
 * watchdog that reports -107 if the device is offline 5 seconds later. stop ends the active mode
 * and releases the engine.
 */
package com.media.live;

import android.os.Handler;
import android.util.Log;
import android.view.TextureView;

import com.AppContextHolder;
import com.event.MediaEvent;
import com.util.ConnectivityChecker;
import com.util.StringUtils2;
import com.media.laifeng.StreamConfigProvider;
import com.media.laifeng.render.CameraRenderer;
import com.media.stream.publish.AudioStreamPublisher;
import com.media.stream.publish.MainStreamPublisher;
import com.media.stream.publish.PreviewStreamPublisher;
import com.media.stream.capture.VideoCaptureSource;
import com.media.zego.ZegoEngine;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.videorender.VideoRenderType;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Media publisher for live broadcasting using Zego streaming service.
 */
public class LivePublisher {

    // Name of media if we want to publish on to Zego stream server
    private String streamName;
    /**
     * Last non-empty room id given; calls that pass null or an empty room id keep it.
     */
    private String roomId;

    // After live event 6 this handler runs a connectivity check 5 seconds later and reports -107 when offline.
    private final Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks can cancel every pending post of it.
     */
    private final WatchdogTask watchdog = new WatchdogTask();

    /**
     * Cleared by every publish method and changeStream. Set again only after a -108 report; -107
     * leaves it unchanged.
     */
    private boolean idle = true;
    /**
     * Count of event 3 since the last event 4 or -108 report.
     */
    private int errorCount = 0;
    /**
     * Set only by startPreview. applyConfig reads it, so startPreview must run before any publish
     * method.
     */
    private StreamConfigProvider configProvider;

    /**
     * -1 until the first applyConfig. stop handles -1 the same way as tertiary mode.
     */
    private int currentMode = -1;
    /**
     * These mode values pick the publisher, the preset pair applyConfig uses, and whether rendered
     * frames go to the screen capture.
     */
    private final int modeMain = 0;
    private final int modeSecondary = 1;
    private final int modeTertiary = 2;
    // This is our video source
    private final CameraRenderer videoSource;

    /**
     * cameraCapture is factory index 0 and gets every ready frame. screenCapture is index 1 and
     * gets rendered frames only in tertiary mode.
     */
    private final VideoCaptureSource cameraCapture;
    private final VideoCaptureSource screenCapture;
    // This is Zego Live Room, we use it to communicate with zego server and streaming stuff.
    private final ZegoLiveRoom liveRoom;
    /**
     * All three share the room and listener; the audio publisher gets no publisher callback.
     */
    private final MainStreamPublisher mainPublisher;
    private final PreviewStreamPublisher previewPublisher;
    private final AudioStreamPublisher audioPublisher;

    private final LivePublisher.PublishListener listener;

    /**
     * PublishListener is a listener that wants to know what's happening when the media is being published.
     */
    public interface PublishListener {
        void onPublishError(int code);
    }

    /**
     * Construct a new publisher. Nothing is published until one of the publish methods is called.
     */
    public LivePublisher(CameraRenderer rendererSource, LivePublisher.PublishListener listener) {
        videoSource = rendererSource;
        this.listener = listener;
        cameraCapture = new VideoCaptureSource();
        ZegoExternalVideoCapture.setVideoCaptureFactory(cameraCapture, 0);
        screenCapture = new VideoCaptureSource();
        ZegoExternalVideoCapture.setVideoCaptureFactory(screenCapture, 1);
        liveRoom = ZegoEngine.getInstance().getLiveRoom();
        // The mic starts enabled; enableMic switches it later.
        liveRoom.enableMic(true);
        liveRoom.setZegoLiveEventCallback(new PublishEventHandler());
        PublisherCallback publisherCallback = new PublisherCallback();
        mainPublisher = new MainStreamPublisher(rendererSource, liveRoom, publisherCallback, listener);
        previewPublisher = new PreviewStreamPublisher(rendererSource, liveRoom, publisherCallback, listener);
        audioPublisher = new AudioStreamPublisher(rendererSource, liveRoom, listener);
    }

    /**
     * Store the stream config and start the preview on the given view.
     */
    public void startPreview(StreamConfigProvider param, TextureView textureView) {
        this.configProvider = param;
        previewPublisher.startPreview(param, textureView);
    }

    public void startPublish(String roomId, String streamName, boolean synced) {
        // A null or empty room id keeps the stored one, but the stream name is always replaced,
        // even with null.
        if (!StringUtils2.isEmpty(roomId)) {
            this.roomId = roomId;
        }
        idle = false;
        this.streamName = streamName;
        // The config is applied, and with synced set the old mode stopped, before the main
        // publisher starts.
        applyConfig(modeMain, synced);
        mainPublisher.startPublish(this.roomId, this.streamName);
    }

    public void stopPublish() {
        mainPublisher.stopPublish();
    }

    /**
     * Publish through the preview publisher with the given link.
     */
    public void startPreviewPublish(String roomId, String link, String streamName, boolean synced) {
        idle = false;
        if (!StringUtils2.isEmpty(roomId)) {
            this.roomId = roomId;
        }
        if (!StringUtils2.isEmpty(streamName)) {
            this.streamName = streamName;
        }
        applyConfig(modeSecondary, synced);
        previewPublisher.startPublish(this.roomId, this.streamName, link);
    }

    public void stopPreviewPublish(boolean full) {
        previewPublisher.stopPublish();
        // Unless full, this falls back to the main publish with the current stream name. Passing
        // null keeps the stored room id.
        if (!full) {
            startPublish(null, streamName, false);
        }
    }

    public void setPreviewState(int state) {
        previewPublisher.setPreviewState(state);
    }

    private void applyConfig(int mode, boolean synced) {
        // With synced set, the current mode's publish is stopped first. Secondary or tertiary
        // mode is stopped fully here, so no main publish is started by the stop.
        if (currentMode == modeMain && synced) {
            stopPublish();
        } else if (currentMode == modeSecondary && synced) {
            stopPreviewPublish(true);
        } else if (currentMode == modeTertiary && synced) {
            stopAudioPublish(true);
        }
        // These audio and keyframe settings are the same in every mode.
        liveRoom.setAudioBitrate(configProvider.getAudioBitrate());
        liveRoom.setAudioChannelCount(configProvider.getAudioChannels());
        liveRoom.setVideoKeyFrameInterval(configProvider.getKeyFrameInterval());
        ZegoAvConfig avConfig;
        // Main mode uses the default preset and bitrate, secondary the main pair, tertiary the
        // secondary pair; any other value falls back to the default pair.
        switch (mode) {
            case modeMain:
                avConfig = new ZegoAvConfig(configProvider.getDefaultPreset());
                avConfig.setVideoBitrate(configProvider.getDefaultBitrate());
                break;
            case modeSecondary:
                avConfig = new ZegoAvConfig(configProvider.getMainPreset());
                avConfig.setVideoBitrate(configProvider.getMainBitrate());
                break;
            case modeTertiary:
                avConfig = new ZegoAvConfig(configProvider.getSecondaryPreset());
                avConfig.setVideoBitrate(configProvider.getSecondaryBitrate());
                break;
            default:
                avConfig = new ZegoAvConfig(configProvider.getDefaultPreset());
                avConfig.setVideoBitrate(configProvider.getDefaultBitrate());
        }
        avConfig.setVideoFPS(configProvider.getFps());
        liveRoom.setAVConfig(avConfig, 0);
        // Config for the second publish channel
        ZegoAvConfig cap = new ZegoAvConfig(configProvider.getMainPreset());
        cap.setVideoFPS(configProvider.getFps());
        cap.setVideoBitrate(configProvider.getMainBitrate());
        liveRoom.setAVConfig(cap, 1);
        // Each call installs a new frame callback. It reads currentMode for each frame, so frames
        // go to the screen capture only after the mode assignment below.
        videoSource.setFrameCallback(new CameraRenderer.FrameCallback() {
            @Override
            public void onFrameReady(int textureId) {
                if (cameraCapture != null) {
                    cameraCapture.onFrameReady(textureId);
                }
            }

            @Override
            public void onFrameRendered(int textureId) {
                if (currentMode == modeTertiary) {
                    if (screenCapture != null) {
                        screenCapture.onFrameReady(textureId);
                    }
                }
            }
        });
        // The mode is recorded last, so the synced stop above acts on the previous mode.
        currentMode = mode;
    }

    public void enableMic(boolean mic) {
        liveRoom.enableMic(mic);
    }

    /**
     * Stop whichever publish mode is active and release the engine.
     */
    public void stop() {
        // Only the active mode is stopped; with mode -1 the audio branch runs.
        if (currentMode == modeMain) {
            stopPublish();
        } else if (currentMode == modeSecondary) {
            stopPreviewPublish(true);
        } else {
            stopAudioPublish(true);
        }
        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_NONE);
        // The pending watchdog is cancelled so it cannot report after the engine is released.
        handler.removeCallbacks(watchdog);
        ZegoEngine.getInstance().release();
    }

    /**
     * Tell publisher to switch to a new stream url.
     */
    public void changeStream(String newStreamUrl) {
        idle = false;
        // If the new URL equals the current stream name, nothing happens beyond clearing idle.
        if (!newStreamUrl.equals(streamName)) {
            restartStream(newStreamUrl);
        } else {
            Log.d("DXD_DEBUG", "Same stream URL, won't change anything");
        }
    }

    /**
     * Stop and start publishing again with the given stream name, depending on the current mode.
     */
    private void restartStream(String newStreamName) {
        // The name is stored first, so the restart below uses it even in tertiary mode, which
        // passes a null name and keeps the stored one.
        streamName = newStreamName;
        if (currentMode == modeMain) {
            stopPublish();
            startPublish(null, newStreamName, false);
        } else if (currentMode == modeSecondary) {
            stopPreviewPublish(true);
            // Preview mode restarts with a null link given to the preview publisher.
            startPreviewPublish(null, null, newStreamName, false);
        } else if (currentMode == modeTertiary) {
            // Stopping with full false already switches to main mode. It posts the full-screen
            // layout event and calls startPublish, then startAudioPublish returns to tertiary mode
            // without a synced stop and passes a null link.
            stopAudioPublish(false);
            startAudioPublish(null, null, null, false);
        }
    }

    public void resume() {
        liveRoom.resumeModule(12);
    }

    public void pause() {
        liveRoom.pauseModule(12);
    }

    /**
     * Publish through the audio publisher with the given link.
     */
    public void startAudioPublish(String roomId, String link, String streamName, boolean synced) {
        idle = false;
        if (!StringUtils2.isEmpty(roomId)) {
            this.roomId = roomId;
        }
        if (!StringUtils2.isEmpty(streamName)) {
            this.streamName = streamName;
        }
        applyConfig(modeTertiary, synced);
        audioPublisher.startPublish(this.roomId, this.streamName, link);
    }

    public void stopAudioPublish(boolean full) {
        audioPublisher.stopPublish();
        if (!full) {
            // The layout event is posted before the main publish starts with the stored room id
            // and stream name.
            EventBus.getDefault().post(new MediaEvent(MediaEvent.LayoutEventType.CHANGE_LAYOUT_TO_FULL_SCREEN));
            startPublish(roomId, streamName, false);
        }
    }

    public class PublishEventHandler implements IZegoLiveEventCallback {
        @Override
        public void onLiveEvent(int event, HashMap<String, String> params) {
            switch (event) {
                case 4:
                    // Event 4 resets the event-3 count and cancels any pending watchdog.
                    errorCount = 0;
                    handler.removeCallbacks(watchdog);
                    break;
                case 3:
                    // Counted only while publishing; the sixth event 3 in a row (count 6 > 5)
                    // reports -108, goes idle and resets the count.
                    if (!idle) {
                        errorCount++;
                        if (errorCount > 5) {
                            listener.onPublishError(-108);
                            idle = true;
                            errorCount = 0;
                        }
                    }
                    break;
                case 6:
                    // Each event 6 queues another watchdog run; event 4 or stop removes all
                    // pending runs.
                    handler.postDelayed(watchdog, 5000);
                    break;
            }
        }
    }

    private class WatchdogTask implements Runnable {
        @Override
        public void run() {
            // Only reports when offline; idle and the error count are left unchanged.
            if (!ConnectivityChecker.isConnected(AppContextHolder.getInstance().getContext())) {
                listener.onPublishError(-107);
            }
        }
    }

    private class PublisherCallback implements IZegoLivePublisherCallback2 {
        @Override
        public void onPreviewVideoFirstFrame(int i) {

        }

        @Override
        public void onSendLocalAudioFirstFrame(int i) {

        }

        @Override
        public void onSendLocalVideoFirstFrame(int i) {

        }

        @Override
        public void onCaptureVideoFirstFrame(int i) {

        }

        @Override
        public void onCaptureVideoSizeChangedTo(int i, int i1, int i2) {

        }

        @Override
        public void onVideoEncoderError(int i, int i1, int i2) {
            // Calls setVideoCodecId with 0 and 0, then restarts the current mode with the same
            // stream name, which applies the config again.
            liveRoom.setVideoCodecId(0, 0);
            restartStream(streamName);
        }
    }
}
