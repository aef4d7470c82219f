package com.media.laifeng.render;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over a rectangle of the framebuffer bound at draw time (the screen unless an
 * offscreen target is bound). GL thread only.
 */
public class DisplayRenderer {

    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n  vTexCoord = aTexCoord;\n  gl_Position = aPosition;\n}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";

    private final FloatBuffer vertexBuffer = GlMatrixUtil.floatBuffer(new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F});
    private final FloatBuffer texCoordBuffer;
    private int program = -1;
    private EGLContext programContext;
    private int positionHandle;
    private int texCoordHandle;
    private int samplerHandle;
    private int textureId = -1;
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean blend;

    public DisplayRenderer() {
        this(false);
    }

    /**
     * flipY is for textures whose first row is the top of the picture (bitmaps, decoded frames).
     */
    public DisplayRenderer(boolean flipY) {
        texCoordBuffer = GlMatrixUtil.floatBuffer(flipY
                ? new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F}
                : new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F});
    }

    public void setSize(int width, int height) {
        setBounds(0, 0, width, height);
    }

    /**
     * The rectangle drawn into, in pixels from the bottom-left corner.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * With blending on, transparent parts of the texture let what is below show through.
     */
    public void setBlend(boolean blend) {
        this.blend = blend;
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    public void draw() {
        if (textureId == -1 || width <= 0 || height <= 0) {
            return;
        }
        if (program != -1 && !GlMatrixUtil.sameContext(programContext, GlMatrixUtil.currentContext())) {
            // Made in a context that is gone.
            program = -1;
        }
        if (program == -1) {
            programContext = GlMatrixUtil.currentContext();
            program = GlMatrixUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
            samplerHandle = GLES20.glGetUniformLocation(program, "sTexture");
        }
        GLES20.glViewport(x, y, width, height);
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(samplerHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * A later draw builds the program again.
     */
    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}
