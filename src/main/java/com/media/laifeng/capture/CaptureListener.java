package com.media.laifeng.capture;

/**
 * Told when camera frames start to arrive. Called on the GL thread.
 */
public interface CaptureListener {

    void onCaptureStarted();
}
