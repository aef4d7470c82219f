package com.graphics;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.render.DisplayRenderer;
import com.media.laifeng.render.GlMatrixUtil;
import com.media.laifeng.render.PreviewFbo;
import com.media.laifeng.render.params.RenderParams;
import com.media.laifeng.render.watermark.WatermarkImage;
import com.media.laifeng.render.watermark.WatermarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps after the effects: crop, mirror and watermarks. GL thread only.
 */
public class FrameRenderer {

    private PreviewFbo cropFbo = new PreviewFbo(false);
    private PreviewFbo mirrorFbo = new PreviewFbo(true);
    private EGLContext context;
    private final DisplayRenderer markDrawer = new DisplayRenderer(true);
    private final List<WatermarkImage> markImages = new ArrayList<>();
    private final List<Integer> markTextures = new ArrayList<>();
    private RenderParams params;
    private boolean marksPending;
    private int framebuffer = -1;

    /**
     * first is true when the GL objects are made for the first time; watermarks set before that
     * are loaded then.
     */
    public void prepare(boolean first) {
        EGLContext current = GlMatrixUtil.currentContext();
        if (!first && !GlMatrixUtil.sameContext(context, current)) {
            // The context was lost (pause): the old GL names are gone with it.
            cropFbo = new PreviewFbo(false);
            mirrorFbo = new PreviewFbo(true);
            markTextures.clear();
            markImages.clear();
            framebuffer = -1;
            first = true;
        }
        context = current;
        cropFbo.prepare();
        mirrorFbo.prepare();
        if (first || marksPending) {
            loadWatermarks();
        }
    }

    public int process(int texture) {
        return cropFbo.process(texture);
    }

    /**
     * flip mirrors the picture (only for a mirrored camera); the watermarks are drawn on the
     * result, sized from view pixels to frame pixels.
     */
    public int render(int texture, boolean flip, int viewWidth, int viewHeight, int mode) {
        int out = flip ? mirrorFbo.process(texture) : texture;
        drawWatermarks(out, viewWidth, viewHeight);
        return out;
    }

    /**
     * ready tells whether GL is set up, so the watermark textures can be made now; otherwise
     * prepare makes them.
     */
    public void setRenderParams(RenderParams params, boolean ready) {
        this.params = params;
        if (ready) {
            loadWatermarks();
        } else {
            marksPending = true;
        }
    }

    private void loadWatermarks() {
        deleteWatermarks();
        marksPending = false;
        if (params == null) {
            return;
        }
        for (WatermarkItem item : params.getWatermarks()) {
            WatermarkImage image = item.getImage();
            if (image == null || image.getBitmap() == null || image.getBitmap().isRecycled()) {
                continue;
            }
            markImages.add(image);
            markTextures.add(GlMatrixUtil.loadTexture(image.getBitmap()));
        }
    }

    private void drawWatermarks(int texture, int viewWidth, int viewHeight) {
        int width = CameraManager.getInstance().getFrameWidth();
        int height = CameraManager.getInstance().getFrameHeight();
        if (markTextures.isEmpty() || viewWidth <= 0 || viewHeight <= 0 || width == 0 || height == 0) {
            return;
        }
        if (framebuffer == -1) {
            framebuffer = GlMatrixUtil.createFramebuffer();
        }
        GlMatrixUtil.renderInto(framebuffer, texture);
        markDrawer.setBlend(true);
        for (int i = 0; i < markTextures.size(); i++) {
            WatermarkImage image = markImages.get(i);
            int w = image.getWidth() * width / viewWidth;
            int h = image.getHeight() * height / viewHeight;
            int left = image.getX() * width / 100;
            int top = image.getY() * height / 100;
            // GL counts rows from the bottom.
            markDrawer.setBounds(left, height - top - h, w, h);
            markDrawer.setTexture(markTextures.get(i));
            markDrawer.draw();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void deleteWatermarks() {
        for (int texture : markTextures) {
            GlMatrixUtil.deleteTexture(texture);
        }
        markTextures.clear();
        markImages.clear();
    }

    public void release() {
        cropFbo.release();
        mirrorFbo.release();
        deleteWatermarks();
        marksPending = params != null;
        markDrawer.release();
        GlMatrixUtil.deleteFramebuffer(framebuffer);
        framebuffer = -1;
    }
}
