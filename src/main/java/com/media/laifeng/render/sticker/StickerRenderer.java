/*
 * Builds an offscreen texture with the camera picture on its left half and a remote RGBA video
 * frame on its right half. render skips the work and returns the input texture when mixing is
 * stopped or data is missing. Otherwise it uploads the frame, sizes the output texture to the
 * camera frame, and draws both halves into it through the framebuffer. The GL objects belong to
 * the context captured in init.
 */
package com.media.laifeng.render.sticker;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.render.DisplayRenderer;
import com.media.laifeng.render.GlMatrixUtil;
import com.media.video.effect.filter.EffectFilter;
import com.zego.zegoavkit2.entities.VideoFrame;

import java.nio.ByteBuffer;

/**
 * Puts the linked anchor's video beside the camera picture: camera on the left half, the RGBA
 * frame on the right half. GL thread only.
 */
public class StickerRenderer {

    private final DisplayRenderer cameraDrawer = new DisplayRenderer();
    /**
     * Flipped because the frame's first row is the top of its picture.
     */
    private final DisplayRenderer frameDrawer = new DisplayRenderer(true);
    private int framebuffer = -1;
    private int outTexture = -1;
    private int outWidth;
    private int outHeight;
    private int frameTexture = -1;
    private EGLContext context;

    public void init() {
        context = GlMatrixUtil.currentContext();
        framebuffer = GlMatrixUtil.createFramebuffer();
    }

    /**
     * Returns the texture unchanged while mixing is stopped or no frame has come yet; otherwise a
     * texture of its own that the next call overwrites.
     */
    public int render(int texture, VideoFrame frame, int filterState) {
        if (filterState != EffectFilter.STATE_STARTED || frame == null) {
            return texture;
        }
        // The old ids are dropped without deleting them, since they died with their context.
        if (framebuffer == -1 || !GlMatrixUtil.sameContext(context, GlMatrixUtil.currentContext())) {
            // First use, or the objects went with a lost context.
            outTexture = -1;
            frameTexture = -1;
            init();
        }
        int width = CameraManager.getInstance().getFrameWidth();
        int height = CameraManager.getInstance().getFrameHeight();
        if (width == 0 || height == 0 || !upload(frame)) {
            return texture;
        }
        // The output texture is made again only when the camera frame size changes.
        if (outTexture == -1 || width != outWidth || height != outHeight) {
            GlMatrixUtil.deleteTexture(outTexture);
            outTexture = GlMatrixUtil.createTexture(width, height);
            outWidth = width;
            outHeight = height;
        }
        GlMatrixUtil.renderInto(framebuffer, outTexture);
        // An odd width still fills every column: with width 721, the left half gets 360 and the
        // right half gets 361.
        int half = width / 2;
        cameraDrawer.setBounds(0, 0, half, height);
        cameraDrawer.setTexture(texture);
        cameraDrawer.draw();
        frameDrawer.setBounds(half, 0, width - half, height);
        frameDrawer.setTexture(frameTexture);
        frameDrawer.draw();
        // Rebinding framebuffer 0 sends later draws back to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outTexture;
    }

    // The frame's rows are packed RGBA (width * 4 bytes each).
    private boolean upload(VideoFrame frame) {
        if (frame.byteBuffers == null || frame.byteBuffers[0] == null || frame.width <= 0) {
            return false;
        }
        ByteBuffer pixels = frame.byteBuffers[0].duplicate();
        // Keeps only the rows the buffer fully holds. Example: width 640 gives 2560 bytes per row,
        // so a 768000-byte buffer with height 360 yields 300 rows.
        int rows = Math.min(frame.height, pixels.remaining() / (frame.width * 4));
        if (rows <= 0) {
            return false;
        }
        if (frameTexture == -1) {
            frameTexture = GlMatrixUtil.createTexture(frame.width, rows);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        // glTexImage2D reallocates storage on each call, so a change in frame size needs no new
        // texture.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frame.width, rows, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return true;
    }

    /**
     * After this, the next render finds framebuffer -1 and calls init again.
     */
    public void release() {
        GlMatrixUtil.deleteTexture(outTexture);
        GlMatrixUtil.deleteTexture(frameTexture);
        GlMatrixUtil.deleteFramebuffer(framebuffer);
        outTexture = -1;
        frameTexture = -1;
        framebuffer = -1;
        cameraDrawer.release();
        frameDrawer.release();
    }
}
