/*
 * Carries each camera frame on the GL thread from the camera's external texture to the effect
 * SDK's output texture. FrameProcessor.process first draws the external texture upright into a 2D
 * texture, then, only once init has started the SDK, pushes any pending settings and runs the
 * effect. The effect draws through this same FrameProcessor, which init hands it as its rendering
 * interface, so its texture, copy and SDK calls land here. The setters may run on any thread: they
 * only record values under the object's lock and raise a dirty flag, which applySettings clears on
 * the GL thread when it copies the values and sends them to the SDK.
 */
package com.media.effect;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.RenderManager;
import com.media.beauty.filter.param.EffectCallback;
import com.media.effect.model.EffectListener;
import com.media.effect.pipeline.core.EffectContext;
import com.media.effect.pipeline.core.EffectFrame;
import com.media.effect.pipeline.core.registry.EffectFactoryRegistry;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.source.PreviewKey;
import com.media.laifeng.render.DisplayRenderer;
import com.media.laifeng.render.GlMatrixUtil;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the camera frames through the effect SDK: beauty, filter and face prop. The settings may
 * change on any thread; they are kept here and handed to the SDK on the GL thread before the next
 * frame. init, setSize, release and the processor run on the GL thread.
 */
public class EffectManager {

    private static final String TAG = "EffectManager";

    /**
     * The texture coordinates, not the positions, go through uTexMatrix, so rotating or mirroring
     * turns the picture while the quad still covers the whole target.
     */
    private static final String OES_VERTEX_SHADER = "uniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    /**
     * A camera texture can only be sampled through samplerExternalOES, which needs this extension;
     * a plain sampler2D cannot read it.
     */
    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";

    private final Context context;
    /**
     * Made once and kept across release and init; its GL objects are made lazily on the GL thread,
     * so it can be handed out before init.
     */
    private final FrameProcessor processor = new FrameProcessor();
    /**
     * Null until init succeeds and again after release; process checks it to choose between the
     * effect and the bare upright texture.
     */
    private RenderManager renderManager;
    private BaseEffect effect;

    // Settings wanted by the UI; dirty until the SDK has them.
    private EffectListener prop;
    /**
     * Items are only added or set to 0, never removed, so every item ever set is sent to the SDK
     * again on each push.
     */
    private final Map<String, Float> beauty = new HashMap<>();
    private String filter;
    private float intensity = 1.0F;
    /**
     * Starts true so the first frame after init sends every setting.
     */
    private boolean dirty = true;

    public EffectManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts the SDK with the models and licence copied from the assets. Without it the frames go
     * on unprocessed.
     */
    public void init() {
        // A second init while the SDK runs does nothing.
        if (renderManager != null) {
            return;
        }
        File root = resourceRoot();
        RenderManager manager = new RenderManager();
        // Both paths lie under the app's external files folder, at assets/resource.
        int result = manager.init(context, new File(root, "ModelResource.bundle").getPath(),
                new File(root, "LicenseBag.bundle/license.licbag").getPath());
        // On failure renderManager stays null, so frames pass through unprocessed and a later init
        // call can try again.
        if (result != BytedEffectConstants.BytedResultCode.BEF_RESULT_SUC) {
            Log.e(TAG, "effect sdk init failed: " + result);
            return;
        }
        renderManager = manager;
        // create throws IllegalStateException when no factory is registered under the key or when
        // the effect needs a source other than the preview frames offered here.
        effect = (BaseEffect) EffectFactoryRegistry.create(PreviewEffect.PREVIEW_EFFECT, context,
                new EffectContext(PreviewKey.KEY));
        Map<EffectKey, Object> params = new HashMap<>();
        params.put(BaseEffect.EFFECT_INTERFACE, processor);
        effect.configure(params);
        // The new SDK instance has none of the settings yet, so the next frame must send them all;
        // the lock is held because the setters run on other threads.
        synchronized (this) {
            dirty = true;
        }
    }

    private File resourceRoot() {
        return new File(context.getExternalFilesDir("assets"), "resource");
    }

    /**
     * The surface changed: the textures are made again at the next frame.
     */
    public void setSize(int width, int height) {
        // The width and height are not used: the textures are only dropped, and toUpright and
        // createTexture make them again at the next frame's size.
        processor.releaseTextures();
    }

    public FrameProcessor getProcessor() {
        return processor;
    }

    /**
     * Stops the SDK and frees the GL objects; init starts again with the current settings.
     */
    public void release() {
        if (renderManager != null) {
            renderManager.release();
            renderManager = null;
        }
        effect = null;
        processor.release();
        synchronized (this) {
            // The next init then starts from the settings kept here.
            dirty = true;
        }
    }

    public synchronized void setEffectListener(EffectListener listener) {
        prop = listener;
        dirty = true;
    }

    public synchronized void setEffectCallback(EffectCallback callback) {
        // Items are merged: sending {smooth: 0.5} and then {white: 0.3} leaves both set, because
        // an item missing from a callback keeps its earlier value.
        beauty.putAll(callback.getValues());
        dirty = true;
    }

    /**
     * Chooses the filter by name; null removes it.
     */
    public synchronized void setEffect(String name) {
        filter = name;
        dirty = true;
    }

    public synchronized void setIntensity(float intensity) {
        this.intensity = intensity;
        dirty = true;
    }

    /**
     * Puts every beauty item back to 0 and removes the filter; the face prop stays.
     */
    public synchronized void clearEffects() {
        // Putting into keys the map already holds changes no structure, so iterating keySet while
        // doing it is allowed.
        for (String key : beauty.keySet()) {
            beauty.put(key, 0.0F);
        }
        filter = null;
        // Same as the field's starting value.
        intensity = 1.0F;
        dirty = true;
    }

    private void applySettings() {
        EffectListener currentProp;
        Map<String, Float> currentBeauty;
        String currentFilter;
        float currentIntensity;
        // The values are copied under the lock and the SDK calls are made outside it, so a setter
        // on the UI thread never waits on the SDK.
        synchronized (this) {
            if (!dirty) {
                return;
            }
            // Cleared before the copy: a setter that runs after this block raises the flag again,
            // and the next frame sends its change.
            dirty = false;
            currentProp = prop;
            currentBeauty = new HashMap<>(beauty);
            currentFilter = filter;
            currentIntensity = intensity;
        }
        File root = resourceRoot();
        // A null path removes the prop now shown.
        renderManager.setSticker(stickerPath(root, currentProp));
        String beautyNode = new File(root, "ComposeMakeup.bundle/beauty").getPath();
        for (Map.Entry<String, Float> item : currentBeauty.entrySet()) {
            // Zeroed items are sent as well, which is how clearEffects turns them off in the SDK.
            renderManager.updateComposerNodes(beautyNode, item.getKey(), item.getValue());
        }
        // Null removes the filter; a name is looked up inside the filter folder.
        renderManager.setFilter(currentFilter == null ? null : new File(root, "FilterResource.bundle/" + currentFilter).getPath());
        renderManager.updateIntensity(BytedEffectConstants.IntensityType.Filter.getId(), currentIntensity);
    }

    // Status 0 or the name "none" means no prop; a relative path is taken inside the sticker folder.
    private static String stickerPath(File root, EffectListener prop) {
        // No prop when there is no listener, its status is 0, or its path is missing, empty or
        // "none".
        if (prop == null || prop.getStatus() == 0 || prop.getPropUrl() == null
                || prop.getPropUrl().isEmpty() || "none".equals(prop.getPropUrl())) {
            return null;
        }
        String path = prop.getPropUrl();
        // An absolute path is used as given; otherwise "ears" becomes
        // resource/StickerResource.bundle/ears.
        return path.startsWith("/") ? path : new File(root, "StickerResource.bundle/" + path).getPath();
    }

    /**
     * Turns the camera's external texture upright into a 2D texture and runs the effect on it.
     * Also the SDK interface the effect renders through.
     */
    public class FrameProcessor implements BaseEffect.EffectProcessor {

        /**
         * Full-target quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
         */
        private final FloatBuffer vertexBuffer = GlMatrixUtil.floatBuffer(new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F});
        /**
         * Texture coordinates of the same four corners, later moved by texMatrix in the shader.
         */
        private final FloatBuffer texCoordBuffer = GlMatrixUtil.floatBuffer(new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F});
        private final float[] texMatrix = GlMatrixUtil.newMatrix();
        private final DisplayRenderer copier = new DisplayRenderer();
        /**
         * -1 marks a GL object not made yet or already freed.
         */
        private int oesProgram = -1;
        private int framebuffer = -1;
        private int uprightTexture = -1;
        private int uprightWidth;
        private int uprightHeight;
        private int outputTexture = -1;
        private int outputWidth;
        private int outputHeight;

        /**
         * width x height is the camera preview size in sensor orientation; cameraRotation (0, 90,
         * 180, 270) turns it upright, and a front camera is mirrored like a looking glass.
         */
        public int process(int texture, BytedEffectConstants.TextureFormat format, int width, int height,
                           int cameraRotation, boolean front, BytedEffectConstants.Rotation sensorRotation,
                           long timestamp) {
            // At 90 or 270 degrees the sides swap: a 1280x720 preview at 90 becomes a 720x1280
            // upright frame.
            boolean turned = cameraRotation % 180 != 0;
            int frameWidth = turned ? height : width;
            int frameHeight = turned ? width : height;
            // Any other format is used as it comes, without turning.
            int input = format == BytedEffectConstants.TextureFormat.Texture_Oes
                    ? toUpright(texture, frameWidth, frameHeight, cameraRotation, front) : texture;
            // Without a running SDK the frame goes on with no effect.
            if (renderManager == null || effect == null) {
                return input;
            }
            // Pending settings reach the SDK before this frame is processed, so a change shows on
            // the next frame.
            applySettings();
            return effect.process(new EffectFrame(new Size(frameWidth, frameHeight), input, sensorRotation, timestamp)).textureId;
        }

        private int toUpright(int oesTexture, int width, int height, int rotation, boolean front) {
            if (oesProgram == -1) {
                oesProgram = GlMatrixUtil.createProgram(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
            }
            if (framebuffer == -1) {
                framebuffer = GlMatrixUtil.createFramebuffer();
            }
            // Made again when the size changes, for example when the upright frame turns from
            // 720x1280 to 1280x720.
            if (uprightTexture == -1 || width != uprightWidth || height != uprightHeight) {
                GlMatrixUtil.deleteTexture(uprightTexture);
                uprightTexture = GlMatrixUtil.createTexture(width, height);
                uprightWidth = width;
                uprightHeight = height;
            }
            // Composed as T(0.5) R S T(-0.5), so each coordinate is shifted to the centre,
            // mirrored, rotated and shifted back; at 90 degrees (1, 0.5) becomes (0.5, 0) then (0,
            // 0.5) then (0.5, 1).
            Matrix.setIdentityM(texMatrix, 0);
            Matrix.translateM(texMatrix, 0, 0.5F, 0.5F, 0.0F);
            Matrix.rotateM(texMatrix, 0, rotation, 0.0F, 0.0F, 1.0F);
            if (front) {
                Matrix.scaleM(texMatrix, 0, -1.0F, 1.0F, 1.0F);
            }
            Matrix.translateM(texMatrix, 0, -0.5F, -0.5F, 0.0F);

            GlMatrixUtil.renderInto(framebuffer, uprightTexture);
            // The viewport matches the upright texture, so the quad fills it exactly.
            GLES20.glViewport(0, 0, width, height);
            GLES20.glUseProgram(oesProgram);
            int position = GLES20.glGetAttribLocation(oesProgram, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(oesProgram, "aTexCoord");
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "uTexMatrix"), 1, false, texMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(oesProgram, "sTexture"), 0);
            GLES20.glEnableVertexAttribArray(position);
            // A stride of 8 bytes is two floats per vertex, x and y.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(texCoord);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            // Drawing returns to the default framebuffer, so later drawing is not sent into this
            // texture.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return uprightTexture;
        }

        /**
         * The effect's output texture, made again only when the size changes.
         */
        @Override
        public int createTexture(int width, int height) {
            // The same output texture is handed back while the size is unchanged.
            if (outputTexture == -1 || width != outputWidth || height != outputHeight) {
                GlMatrixUtil.deleteTexture(outputTexture);
                outputTexture = GlMatrixUtil.createTexture(width, height);
                outputWidth = width;
                outputHeight = height;
            }
            return outputTexture;
        }

        @Override
        public void renderFrame(int srcTexture, int dstTexture, int width, int height) {
            // The effect may call this before toUpright has run, for example with non-external
            // input, so the shared framebuffer is also made here.
            if (framebuffer == -1) {
                framebuffer = GlMatrixUtil.createFramebuffer();
            }
            GlMatrixUtil.renderInto(framebuffer, dstTexture);
            // The copier draws srcTexture over the full width x height of dstTexture.
            copier.setSize(width, height);
            copier.setTexture(srcTexture);
            copier.draw();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        @Override
        public boolean processImage(int srcTexture, int dstTexture, int width, int height,
                                    BytedEffectConstants.Rotation rotation, long timeStamp) {
            // False while the SDK is not running, so no SDK call is made after release.
            return renderManager != null && renderManager.processTexture(srcTexture, dstTexture, width, height, rotation, timeStamp);
        }

        void releaseTextures() {
            GlMatrixUtil.deleteTexture(uprightTexture);
            GlMatrixUtil.deleteTexture(outputTexture);
            // -1 makes the next frame create both textures again.
            uprightTexture = -1;
            outputTexture = -1;
        }

        void release() {
            releaseTextures();
            GlMatrixUtil.deleteFramebuffer(framebuffer);
            framebuffer = -1;
            if (oesProgram != -1) {
                GLES20.glDeleteProgram(oesProgram);
                oesProgram = -1;
            }
            // Everything this processor made on the GL thread is freed here, so release must run
            // on that thread.
            copier.release();
        }
    }
}
