package com.graphics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;

import com.media.laifeng.camera.CameraListener;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.capture.CaptureListener;

/**
 * Ties the camera to the renderer's SurfaceTexture: opens it, starts the preview and reports how
 * that went. Runs on the GL thread.
 */
public class ViewportHelper {

    private CameraListener cameraListener;
    private CaptureListener captureListener;

    public void init(Context context, SurfaceTexture texture) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            notifyFail(CameraListener.NO_PERMISSION);
            return;
        }
        CameraManager.getInstance().setLandscape(
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        attachTexture(texture);
    }

    public boolean isReady() {
        return CameraManager.getInstance().getState() == CameraManager.CameraState.PREVIEW;
    }

    /**
     * Opens the camera if it is closed (after a pause or a switch) and previews into the texture.
     */
    public void attachTexture(SurfaceTexture texture) {
        if (texture == null) {
            return;
        }
        CameraManager camera = CameraManager.getInstance();
        int error = camera.openCamera();
        if (error != 0) {
            notifyFail(error);
            return;
        }
        boolean wasPreviewing = isReady();
        if (!camera.startPreview(texture)) {
            notifyFail(CameraListener.PREVIEW_FAILED);
            return;
        }
        if (!wasPreviewing && captureListener != null) {
            captureListener.onCaptureStarted();
        }
    }

    /**
     * A one-finger tap focuses there; x and y are in view pixels of a view width x height.
     */
    public void focusAt(float x, float y, int width, int height, int finger) {
        if (finger != 1 || width <= 0 || height <= 0) {
            return;
        }
        CameraManager.getInstance().focusAt(x / width, y / height);
    }

    public void setCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }

    public void setCaptureListener(CaptureListener listener) {
        this.captureListener = listener;
    }

    private void notifyFail(int error) {
        if (cameraListener != null) {
            cameraListener.onOpenFail(error);
        }
    }
}
