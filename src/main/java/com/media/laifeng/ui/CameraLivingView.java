package com.media.laifeng.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.media.beauty.filter.param.EffectCallback;
import com.media.effect.model.EffectListener;
import com.media.laifeng.StreamConfigProvider;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.camera.focus.CameraFocus;
import com.media.laifeng.handler.StreamHandler;
import com.media.laifeng.render.CameraRenderer;
import com.media.laifeng.render.params.RenderParams;
import com.media.laifeng.render.watermark.WatermarkItem;
import com.media.live.LivePublisher;
import com.mifeng.ui.R;

/**
 * The anchor's camera view: camera preview with effects and watermarks, tap to focus, and the
 * push of the picture through LivePublisher. prepare must run before the stream methods. Events
 * reach the LivingStartListener on the main thread.
 */
public class CameraLivingView extends FrameLayout implements LivePublisher.PublishListener {

    public interface LivingStartListener {
        /** The camera is previewing. */
        void onInitDone();

        /** A camera or push error, with its code. */
        void onError(int error);

        /** A push was started. */
        void onStreamStarted();
    }

    private final GLSurfaceView surfaceView;
    private final CameraRenderer renderer;
    private final CameraFocus focusView;
    private final RenderParams renderParams = new RenderParams();
    private final int touchSlop;
    private LivePublisher publisher;
    private LivingStartListener livingStartListener;
    private boolean audioMuted;
    private boolean ringing;
    private float downX;
    private float downY;
    private int gestureFingers;

    public CameraLivingView(Context context) {
        this(context, null);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        surfaceView = new GLSurfaceView(context);
        surfaceView.setEGLContextClientVersion(2);
        renderer = new CameraRenderer(surfaceView);
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        focusView = new CameraFocus(context);
        focusView.setImageResource(R.drawable.camera_focus_frame);
        focusView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(focusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        renderer.setCameraListener(error -> StreamHandler.post(() -> notifyError(error)));
        renderer.setCaptureListener(() -> StreamHandler.post(() -> {
            if (livingStartListener != null) {
                livingStartListener.onInitDone();
            }
        }));
    }

    /**
     * Takes the push quality, asks the camera for its size and starts the SDK preview on
     * previewView.
     */
    public void prepare(StreamConfigProvider config, TextureView previewView) {
        CameraManager.getInstance().configure(config.getVideoWidth(), config.getVideoHeight(), config.getFps());
        publisher = new LivePublisher(renderer, this);
        publisher.startPreview(config, previewView);
    }

    public void setLivingStartListener(LivingStartListener listener) {
        this.livingStartListener = listener;
    }

    public void startPreview() {
        renderer.resume();
    }

    public void resumePreview() {
        renderer.resume();
        if (publisher != null) {
            publisher.resume();
        }
    }

    public void pausePreview() {
        renderer.pause();
        if (publisher != null) {
            publisher.pause();
        }
    }

    /**
     * Closes the camera; resumePreview opens it again.
     */
    public void stopPreview() {
        renderer.pause();
    }

    /**
     * Ends any push, frees the SDK, the camera and the GL objects.
     */
    public void release() {
        if (publisher != null) {
            publisher.stop();
            publisher = null;
        }
        renderer.pause();
        renderer.destroy();
    }

    /**
     * Pushes the camera alone to url; a push already running is stopped first.
     */
    public void startStream(String roomId, String url) {
        publisher.startPublish(roomId, url, true);
        notifyStreamStarted();
    }

    /**
     * Pushes again to url in the same room.
     */
    public void retryStream(String url) {
        publisher.startPublish(null, url, true);
        notifyStreamStarted();
    }

    /**
     * Links with another anchor in the link room (e.g. "mifeng_pk_42") and pushes the mixed
     * picture to url.
     */
    public void startRtc(String roomId, String url, String link) {
        publisher.startAudioPublish(roomId, link, url, true);
    }

    public void restartRtc(String roomId, String url, String link) {
        publisher.stopAudioPublish(true);
        publisher.startAudioPublish(roomId, link, url, false);
    }

    /**
     * Ends the link; the camera alone is pushed again.
     */
    public void stopRtc() {
        publisher.stopAudioPublish(false);
    }

    private void notifyStreamStarted() {
        StreamHandler.post(() -> {
            if (livingStartListener != null) {
                livingStartListener.onStreamStarted();
            }
        });
    }

    @Override
    public void onPublishError(int code) {
        StreamHandler.post(() -> notifyError(code));
    }

    private void notifyError(int code) {
        if (livingStartListener != null) {
            livingStartListener.onError(code);
        }
    }

    public void setFaceUnityProp(EffectListener prop) {
        renderer.setEffectListener(prop);
    }

    public void setBeautyParams(EffectCallback callback) {
        renderer.setEffectCallback(callback);
    }

    public void resetBeauty() {
        renderer.clearEffects();
    }

    public void setFilterName(String name) {
        renderer.setEffectResource(name);
    }

    public void setFilterLevel(float level) {
        renderer.setEffectIntensity(level);
    }

    public void setAudioMuted(boolean muted) {
        audioMuted = muted;
        applyMic();
    }

    /**
     * The microphone is off while the phone rings, and back as it was when the call ends.
     */
    public void onCallRinging() {
        ringing = true;
        applyMic();
    }

    public void onCallIdle() {
        ringing = false;
        applyMic();
    }

    private void applyMic() {
        if (publisher != null) {
            publisher.enableMic(!audioMuted && !ringing);
        }
    }

    public void switchCamera() {
        surfaceView.queueEvent(() -> {
            if (CameraManager.getInstance().switchCamera()) {
                renderer.attachTexture();
            }
        });
    }

    public void toggleTorch() {
        CameraManager.getInstance().toggleTorch();
    }

    /**
     * Adds a watermark layer, or replaces the layer of the same name.
     */
    public void addWatermark(WatermarkItem item) {
        renderParams.addWatermark(item);
        surfaceView.queueEvent(() -> renderer.setRenderParams(renderParams));
    }

    /**
     * A tap (a touch that ends where it began) focuses the camera there and shows the focus frame.
     */
    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                gestureFingers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureFingers = Math.max(gestureFingers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                final float x = event.getX();
                final float y = event.getY();
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    break;
                }
                final int fingers = gestureFingers;
                surfaceView.queueEvent(() -> renderer.focusAt(x, y, fingers));
                if (fingers == 1) {
                    focusView.startFocus(x, y);
                }
                break;
            default:
                break;
        }
    }
}
