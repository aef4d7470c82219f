/*
 * Redraws a 2D texture into an offscreen framebuffer during camera preview and hands back the
 * framebuffer texture in place of the input. The redraw is either mirrored left to right, or
 * stretches only the 0 to 0.75 range of the texture coordinates over the whole target. prepare
 * must run on the GL thread before process: it compiles the shader, sizes the framebuffer from the
 * camera config, and builds one vertex buffer, the framebuffer and its texture. process returns
 * the input unchanged unless the camera is previewing and either flip is set with config mode 1,
 * or flip is off and the preview is exactly three quarters of the framebuffer size in mode 2.
 * release deletes the GL objects and resets their ids to -1 so prepare can build them again.
 */
package com.media.laifeng.render;

import android.opengl.GLES20;
import android.util.Log;

import com.media.laifeng.camera.CameraConfig;
import com.media.laifeng.camera.CameraManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PreviewFbo {
    private final float[] cropTextureCoords;
    private final float[] flipTextureCoords;
    private final float[] textureCoords = new float[8];
    private int vboId = -1;
    private int program = -1;
    private int fboTextureId = -1;
    private int framebufferId = -1;
    private int vPositionHandle = -1;
    private int fPositionHandle = -1;
    private int samplerHandle = -1;
    private boolean flip;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private int mode = 1;
    private float[] vertexCoords;
    private int fboWidth;
    private int fboHeight;

    public PreviewFbo(boolean flip) {
        // Samples only the 0 to 0.75 range on both axes, which the full quad stretches over the
        // whole framebuffer.
        this.cropTextureCoords = new float[]{0.0F, 0.0F, 0.75F, 0.0F, 0.0F, 0.75F, 0.75F, 0.75F};
        // Reverses u across the quad: the left vertices take 1 and the right ones 0, giving a
        // horizontal mirror.
        this.flipTextureCoords = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F};
        this.flip = true;
        this.mode = 1;
        // Full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left,
        // top-right.
        this.vertexCoords = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
        // Stays -1 until computeSize finds a previewing camera with a config.
        this.fboWidth = -1;
        this.fboHeight = -1;
        this.flip = flip;
        // 8 floats of 4 bytes make a 32-byte native-order direct buffer for the GL upload; the
        // position is rewound so the upload reads from the start.
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(this.vertexCoords);
        this.vertexBuffer.position(0);
        // flip is set only in this constructor, so the coordinate set is chosen once per instance.
        if(flip) {
            System.arraycopy(this.flipTextureCoords, 0, this.textureCoords, 0, this.textureCoords.length);
        } else {
            System.arraycopy(this.cropTextureCoords, 0, this.textureCoords, 0, this.textureCoords.length);
        }

        this.textureBuffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(this.textureCoords);
        this.textureBuffer.position(0);
    }

    public void prepare() {
        // Runs only while the program or framebuffer texture is missing, and keeps the program if
        // it exists. Because createFbo does nothing outside preview, a later call retries.
        if(-1 == this.program || this.fboTextureId == -1) {
            if(-1 == this.program) {
                this.createProgram();
            }
            this.computeSize();
            this.createFbo();
        }
    }

    private void computeSize() {
        // Outside preview or without a config, the size stays as it was, which is -1 on a fresh
        // object.
        if(CameraManager.getInstance().getState() != CameraManager.CameraState.PREVIEW) {
        } else {
            CameraConfig config = CameraManager.getInstance().getConfig();
            if(config == null) {
            } else {
                int previewWidth = config.width;
                int previewHeight = config.height;
                // Example: a 1280x720 config gives a 1280x720 framebuffer in landscape and
                // 720x1280 in portrait.
                if(CameraManager.getInstance().isLandscape()) {
                    this.fboWidth = Math.max(previewWidth, previewHeight);
                    this.fboHeight = Math.min(previewWidth, previewHeight);
                } else {
                    this.fboWidth = Math.min(previewWidth, previewHeight);
                    this.fboHeight = Math.max(previewWidth, previewHeight);
                }

            }
        }
    }

    private void createProgram() {
        // The shaders pass the position and texture coordinate straight through and sample
        // sTexture.
        String vertexShader = "attribute vec4 v_Position;\nattribute vec2 f_Position;\nvarying vec2 ft_Position;\nvoid main() {\n  ft_Position = f_Position;\n  gl_Position = v_Position;\n}\n";
        String fragmentShader = "precision mediump float;\nvarying vec2 ft_Position;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor=texture2D(sTexture, ft_Position);\n}\n";
        this.program = GlMatrixUtil.createProgram(vertexShader, fragmentShader);
        this.vPositionHandle = GLES20.glGetAttribLocation(this.program, "v_Position");
        this.fPositionHandle = GLES20.glGetAttribLocation(this.program, "f_Position");
        this.samplerHandle = GLES20.glGetUniformLocation(this.program, "sTexture");
        GlMatrixUtil.checkGlError("loadShaders");
    }

    private void createFbo() {
        if(CameraManager.getInstance().getState() != CameraManager.CameraState.PREVIEW) {
        } else {
            int[] values = new int[1];
            GLES20.glGenBuffers(1, values, 0);
            this.vboId = values[0];
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vboId);
            // One buffer holds both arrays: 32 bytes of positions followed by 32 bytes of texture
            // coordinates, 64 in total.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.vertexCoords.length * 4 + this.textureCoords.length * 4, (Buffer)null, GLES20.GL_STATIC_DRAW);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, this.vertexCoords.length * 4, this.vertexBuffer);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, this.vertexCoords.length * 4, this.textureCoords.length * 4, this.textureBuffer);
            values = new int[1];
            GLES20.glGenFramebuffers(1, values, 0);
            this.framebufferId = values[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
            values = new int[1];
            GLES20.glGenTextures(1, values, 0);
            this.fboTextureId = values[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.fboTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Allocates empty RGBA storage at the framebuffer size to serve as its color
            // attachment.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.fboWidth, this.fboHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (Buffer)null);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.fboTextureId, 0);
            // An incomplete framebuffer is only logged; the ids are kept and process still draws
            // into it.
            if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.d("DXD_DEBUG", "FBO render Error!!!!");
            }

            // Unbinding keeps later GL calls from writing into these objects.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GlMatrixUtil.checkGlError("FBO render created error");
        }
    }

    // True when the preview is exactly 3/4 of the FBO size in mode 2.
    private boolean matchesCrop(CameraConfig config) {
        // Uses the same orientation rule as computeSize.
        int previewWidth;
        int previewHeight;
        if(CameraManager.getInstance().isLandscape()) {
            previewWidth = Math.max(config.width, config.height);
            previewHeight = Math.min(config.width, config.height);
        } else {
            previewWidth = Math.min(config.width, config.height);
            previewHeight = Math.max(config.width, config.height);
        }

        // Example: a 1280x720 framebuffer with a 960x540 preview gives exactly 0.75 on both axes
        // in float, so the check passes when the mode is 2.
        float widthScale = (float)previewWidth / (float)this.fboWidth;
        float heightScale = (float)previewHeight / (float)this.fboHeight;
        return widthScale == 0.75F && heightScale == 0.75F && config.mode == 2;
    }

    public int process(int frameTex) {
        if(CameraManager.getInstance().getState() != CameraManager.CameraState.PREVIEW) {
            return frameTex;
        } else {
            CameraConfig config = CameraManager.getInstance().getConfig();
            if(config == null) {
                return frameTex;
            } else if(!this.flip || config.mode != 1) {
                if(this.flip || !this.matchesCrop(config)) {
                    return frameTex;
                }
            }

            // The viewport is left at the framebuffer size on return, so the caller must set its
            // own before drawing on screen.
            GLES20.glViewport(0, 0, this.fboWidth, this.fboHeight);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUseProgram(this.program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The input is bound as GL_TEXTURE_2D, so it must be a 2D texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTex);
            GLES20.glUniform1i(this.samplerHandle, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vboId);
            GLES20.glEnableVertexAttribArray(this.vPositionHandle);
            // Stride 8 is two floats per vertex; the last argument is a byte offset into the bound
            // buffer, 0 for positions and 32 for texture coordinates.
            GLES20.glVertexAttribPointer(this.vPositionHandle, 2, GLES20.GL_FLOAT, false, 8, 0);
            GLES20.glEnableVertexAttribArray(this.fPositionHandle);
            GLES20.glVertexAttribPointer(this.fPositionHandle, 2, GLES20.GL_FLOAT, false, 8, this.vertexCoords.length * 4);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The returned texture belongs to this object: the next process call overwrites it and
            // release deletes it.
            return this.fboTextureId;
        }
    }

    public void release() {
        // Each id is checked and reset, so a second call does nothing; the client-side float
        // buffers are kept.
        if(-1 != this.program) {
            GLES20.glDeleteProgram(this.program);
            this.program = -1;
        }

        if(this.fboTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.fboTextureId}, 0);
            this.fboTextureId = -1;
        }

        if(this.framebufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{this.framebufferId}, 0);
            this.framebufferId = -1;
        }

        if(this.vboId != -1) {
            GLES20.glDeleteBuffers(1, new int[]{this.vboId}, 0);
            this.vboId = -1;
        }

    }
}
