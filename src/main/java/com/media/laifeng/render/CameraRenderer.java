/*
 * Drives a camera preview on a GLSurfaceView. The camera fills an external OES texture through a
 * SurfaceTexture, and each onDrawFrame latches the newest image, runs it through the effect
 * processor and the frame renderer, overlays stickers with an external video frame in render mode
 * 2, and draws the result with a DisplayRenderer. onSurfaceCreated creates the texture,
 * onSurfaceChanged readies the viewport helper and display renderer, and pause and destroy queue
 * their releases onto the GL thread. The frameAvailable flag is shared between the SurfaceTexture
 * callback and the GL thread and is only touched under this object's lock. Many setters just
 * forward to the effect manager, viewport helper or frame renderer.
 */
package com.media.laifeng.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.graphics.FrameRenderer;
import com.graphics.ViewportHelper;
import com.media.effect.model.EffectListener;
import com.media.effect.EffectManager;
import com.media.beauty.filter.param.EffectCallback;
import com.media.laifeng.capture.CaptureListener;
import com.media.laifeng.camera.CameraListener;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.render.sticker.StickerRenderer;
import com.media.laifeng.render.params.RenderParams;
import com.media.video.ExternalVideoRender;
import com.media.video.effect.filter.EffectFilter;
import com.zego.zegoavkit2.entities.VideoFrame;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves both as the SurfaceTexture listener, which only flags a new image and requests a render,
 * and as the GLSurfaceView renderer, whose callbacks run on the GL thread.
 */
@TargetApi(18)
public class CameraRenderer implements SurfaceTexture.OnFrameAvailableListener
        , GLSurfaceView.Renderer
{
    private final ViewportHelper viewportHelper;
    private final GLSurfaceView glSurfaceView;
    private final FrameRenderer frameRenderer;
    private final StickerRenderer stickerRenderer;
    private final EffectFilter effectFilter;
    private final EffectManager effectManager;
    public EGLContext eglContext;

    /**
     * Stays -1 until onSurfaceCreated generates the OES texture the camera writes into.
     */
    private int textureId = -1;
    private final float[] transformMatrix = GlMatrixUtil.newMatrix();
    /**
     * Set by onFrameAvailable and cleared by onDrawFrame once the image is latched.
     */
    private boolean frameAvailable = false;
    /**
     * onDrawFrame draws nothing while this is false; pause clears it, and only updateSize, queued
     * from onSurfaceChanged, sets it again.
     */
    private boolean rendering = true;
    private boolean mirrored = false;
    private int viewWidth;
    private int viewHeight;

    private SurfaceTexture surfaceTexture;
    private FrameCallback frameListener;
    /**
     * Value 2 turns on the sticker pass and the two-callback order in onDrawFrame; the value is
     * also passed to the frame renderer.
     */
    private int renderMode = 0;

    VideoFrame videoFrame;
    private DisplayRenderer displayRenderer;
    private ExternalVideoRender frameSource;

    /**
     * In mode 2, onFrameRendered gets the frame renderer's output and onFrameReady gets the
     * texture after stickers. In other modes only onFrameReady is called, once, before drawing.
     */
    public interface FrameCallback {
        void onFrameReady(int textureId);

        void onFrameRendered(int textureId);
    }

    public CameraRenderer(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        Context context = this.glSurfaceView.getContext();
        this.effectFilter = new EffectFilter();
        this.stickerRenderer = new StickerRenderer();
        this.effectManager = new EffectManager(context);
        this.viewportHelper = new ViewportHelper();
        this.frameRenderer = new FrameRenderer();
    }

    public void resume() {
        this.glSurfaceView.onResume();
    }

    public void pause() {
        // Queued so the camera, SurfaceTexture and effect manager are released on the GL thread.
        this.glSurfaceView.queueEvent(() -> releaseResources());
        this.glSurfaceView.onPause();
        // Frames requested after this return at once until a later surface change runs updateSize.
        this.rendering = false;
    }

    private void releaseResources() {
        // A failing camera release is only logged, so the texture and effects are still released.
        try {
            CameraManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.releaseSurfaceTexture();
        this.effectManager.release();
    }

    public void destroy() {
        // Queued so the renderers are released on the GL thread.
        this.glSurfaceView.queueEvent(() -> releaseRenderers());
    }

    private void releaseRenderers() {
        if (this.displayRenderer != null) {
            this.displayRenderer.release();
        }

        this.frameRenderer.release();
        if (this.stickerRenderer != null) {
            this.stickerRenderer.release();
        }
    }

    /**
     * Only flags the new image and asks the GL thread for a draw; the image itself is latched in
     * onDrawFrame, since updateTexImage runs there.
     */
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            this.frameAvailable = true;
        }
        this.glSurfaceView.requestRender();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // On a recreated surface, the previous SurfaceTexture is released before a new texture
        // replaces it.
        if (this.surfaceTexture != null) {
            this.releaseSurfaceTexture();
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.textureId = textures[0];

        // Camera images land in this texture; registering this object makes onFrameAvailable fire
        // for each one.
        this.surfaceTexture = new SurfaceTexture(this.textureId);
        this.surfaceTexture.setOnFrameAvailableListener(this);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);

        // The external OES texture is set up on unit 0 with linear filtering and clamp-to-edge
        // wrapping.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                (float) GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Queued rather than called, so effect setup runs on the GL thread after this callback
        // returns.
        this.glSurfaceView.queueEvent(() -> effectManager.init());
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The helper is re-initialised on every size change with the current SurfaceTexture.
        this.viewportHelper.init(this.glSurfaceView.getContext(), this.surfaceTexture);

        if (effectManager != null) {
            // The size reaches the effect manager through the GL queue, and that same step
            // re-enables rendering.
            this.glSurfaceView.queueEvent(() -> updateSize(width, height));
        }

        this.viewWidth = width;
        this.viewHeight = height;
        // Until the helper reports ready, no display renderer exists and onDrawFrame shows nothing
        // on screen.
        if (this.viewportHelper.isReady()) {
            // prepare receives true only on the first ready change, before the display and sticker
            // renderers are set up; later changes only resize.
            this.frameRenderer.prepare(this.displayRenderer == null);

            if (this.displayRenderer == null) {
                this.displayRenderer = new DisplayRenderer();
                this.stickerRenderer.init();
            }
            this.displayRenderer.setSize(width, height);
        }
    }

    private void updateSize(int width, int height) {
        effectManager.setSize(width, height);
        this.rendering = true;
    }

    public void onDrawFrame(GL10 gl) {
        try {

            if (!this.rendering) {
                return;
            }

            // Without a new image, the previous texture content is processed again.
            synchronized (this) {
                if (this.frameAvailable) {
                    this.surfaceTexture.updateTexImage();
                    this.surfaceTexture.getTransformMatrix(this.transformMatrix);
                    this.frameAvailable = false;
                }
            }

            // The camera config supplies width, height and rotation. Any exception in the frame,
            // including one from a missing config here, is caught below and the frame is skipped.
            int processedTextureId = effectManager.getProcessor().process(this.textureId,
                    BytedEffectConstants.TextureFormat.Texture_Oes, CameraManager.getInstance().getConfig().width,
                    CameraManager.getInstance().getConfig().height, CameraManager.getInstance().getConfig().rotation, true,
                    BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0, System.nanoTime());
            int outTexture = this.frameRenderer.process(processedTextureId);

            // Render mode 2 also draws stickers over the external video frame.
            int finalTexture;
            // Both branches run the same steps. The mirrored branch passes false instead of true
            // to render, and it also stops when the camera config is gone.
            if (this.mirrored) {
                if (CameraManager.getInstance().getConfig() == null) {
                    return;
                }

                finalTexture = this.frameRenderer.render(outTexture, false, this.viewWidth, this.viewHeight, this.renderMode);
                if (this.frameListener != null) {
                    if (this.renderMode == 2) {
                        this.frameListener.onFrameRendered(finalTexture);
                    } else {
                        this.frameListener.onFrameReady(finalTexture);
                    }
                }

                if (this.stickerRenderer != null && this.renderMode == 2) {
                    // One external frame is taken per draw; without a source, the stickers get
                    // null.
                    this.videoFrame = frameSource != null ? frameSource.takeFrame() : null;

                    finalTexture = this.stickerRenderer.render(finalTexture, this.videoFrame, this.effectFilter.getState());
                }

                // Null until a ready surface change, so frames are processed but not shown.
                if (this.displayRenderer != null) {
                    this.displayRenderer.setTexture(finalTexture);
                    this.displayRenderer.draw();
                }

                if (this.frameListener != null && this.renderMode == 2) {
                    this.frameListener.onFrameReady(finalTexture);
                }
            } else {
                finalTexture = this.frameRenderer.render(outTexture, true, this.viewWidth, this.viewHeight, this.renderMode);
                if (this.frameListener != null) {
                    if (this.renderMode == 2) {
                        this.frameListener.onFrameRendered(finalTexture);
                    } else {
                        this.frameListener.onFrameReady(finalTexture);
                    }
                }

                if (this.stickerRenderer != null && this.renderMode == 2) {
                    this.videoFrame = frameSource != null ? frameSource.takeFrame() : null;

                    finalTexture = this.stickerRenderer.render(finalTexture, this.videoFrame, this.effectFilter.getState());
                }

                if (this.displayRenderer != null) {
                    this.displayRenderer.setTexture(finalTexture);
                    this.displayRenderer.draw();
                }

                if (this.frameListener != null && this.renderMode == 2) {
                    this.frameListener.onFrameReady(finalTexture);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFrameCallback(FrameCallback listener) {
        this.frameListener = listener;
    }

    /**
     * The field is nulled after release, so repeat calls from onSurfaceCreated, pause or outside
     * do nothing.
     */
    public void releaseSurfaceTexture() {
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setCameraListener(CameraListener listener) {
        this.viewportHelper.setCameraListener(listener);
    }

    public void setCaptureListener(CaptureListener listener) {
        this.viewportHelper.setCaptureListener(listener);
    }

    /**
     * Uses the size from the last onSurfaceChanged, which is 0 before the first one.
     */
    public void focusAt(float x, float y, int finger) {
        this.viewportHelper.focusAt(x, y, this.viewWidth, this.viewHeight, finger);
    }

    /**
     * Passes whatever texture exists now, which is null before onSurfaceCreated or after a
     * release.
     */
    public void attachTexture() {
        this.viewportHelper.attachTexture(this.surfaceTexture);
    }

    public void setEffectListener(EffectListener listener) {
        effectManager.setEffectListener(listener);
    }

    public void setEffectCallback(EffectCallback callback) {
        effectManager.setEffectCallback(callback);
    }

    public void setEffectResource(String resourcePath) {
        effectManager.setEffect(resourcePath);
    }

    public void setEffectIntensity(float intensity) {
        effectManager.setIntensity(intensity);
    }

    public void clearEffects() {
        effectManager.clearEffects();
    }

    public void setRenderParams(RenderParams params) {
        // The flag tells the frame renderer whether onSurfaceChanged has already set up the
        // display renderer.
        this.frameRenderer.setRenderParams(params, this.displayRenderer != null);
    }

    /**
     * Read on each onDrawFrame, so a change takes effect with the next frame.
     */
    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setFrameSource(ExternalVideoRender frameSource) {
        this.frameSource = frameSource;
    }

    public void startFilter() {
        this.effectFilter.start();
    }

    public void stopFilter() {
        this.effectFilter.stop();
    }
}
