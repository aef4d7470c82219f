package com.media.laifeng.camera;

/**
 * Told when the camera cannot be opened. Called on the GL thread.
 */
public interface CameraListener {

    int NO_CAMERA = 1;
    int CAMERA_OPEN_FAILED = 2;
    int PREVIEW_FAILED = 3;
    int NO_PERMISSION = 4;

    void onOpenFail(int error);
}
