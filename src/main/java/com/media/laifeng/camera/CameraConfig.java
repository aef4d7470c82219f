package com.media.laifeng.camera;

/**
 * The camera as opened: preview size (sensor orientation, e.g. 1280x720), sensor rotation in
 * degrees and the output mode.
 */
public class CameraConfig {

    /** Output is mirrored (front camera). */
    public static final int MODE_MIRROR = 1;
    /** Output as the sensor sees it (back camera). */
    public static final int MODE_NORMAL = 0;

    public final int cameraId;
    public final boolean front;
    public final int width;
    public final int height;
    public final int fps;
    public final int rotation;
    public final int mode;

    public CameraConfig(int cameraId, boolean front, int width, int height, int fps, int rotation) {
        this.cameraId = cameraId;
        this.front = front;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.rotation = rotation;
        this.mode = front ? MODE_MIRROR : MODE_NORMAL;
    }
}
