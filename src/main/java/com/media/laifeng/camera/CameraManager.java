package com.media.laifeng.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The one camera of the live screen. Opening, preview and release run on the GL thread; the
 * settings (facing, torch, focus) may come from the UI thread, so every method holds the lock.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    public enum CameraState {
        INIT,
        OPENED,
        PREVIEW
    }

    private static final CameraManager INSTANCE = new CameraManager();

    private Camera camera;
    private CameraConfig config;
    private CameraState state = CameraState.INIT;
    private SurfaceTexture previewTexture;

    private int requestedWidth = 1280;
    private int requestedHeight = 720;
    private int requestedFps = 15;
    private boolean front = true;
    private boolean landscape;
    private boolean torchOn;

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    /**
     * Size and rate asked for at the next open, e.g. 1280x720 at 15 fps; the nearest supported
     * values are used.
     */
    public synchronized void configure(int width, int height, int fps) {
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.requestedFps = fps;
    }

    /**
     * Whether the screen shows the picture in landscape; it decides the frame size and how a tap
     * maps to the sensor.
     */
    public synchronized void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Opens the camera of the chosen facing (or any camera when that facing is missing). Returns
     * 0, or a CameraListener error code.
     */
    public synchronized int openCamera() {
        if (camera != null) {
            return 0;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return CameraListener.NO_CAMERA;
        }
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        Camera.getCameraInfo(id, info);
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
            return CameraListener.CAMERA_OPEN_FAILED;
        }
        front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int width = requestedWidth;
        int height = requestedHeight;
        int fps = requestedFps;
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = closestSize(params.getSupportedPreviewSizes());
            if (size != null) {
                width = size.width;
                height = size.height;
                params.setPreviewSize(width, height);
            }
            int[] range = closestFpsRange(params.getSupportedPreviewFpsRange());
            if (range != null) {
                params.setPreviewFpsRange(range[0], range[1]);
                fps = range[1] / 1000;
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // The camera keeps its own defaults.
            e.printStackTrace();
            try {
                Camera.Parameters current = camera.getParameters();
                Camera.Size actual = current.getPreviewSize();
                if (actual != null) {
                    width = actual.width;
                    height = actual.height;
                }
                int[] actualRange = new int[2];
                current.getPreviewFpsRange(actualRange);
                fps = actualRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000;
            } catch (RuntimeException ignored) {
                // Nothing more is known about the defaults.
            }
        }
        config = new CameraConfig(id, front, width, height, fps, info.orientation);
        state = CameraState.OPENED;
        if (torchOn) {
            applyTorch(true);
        }
        return 0;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        long wanted = (long) requestedWidth * requestedHeight;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - wanted);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        int target = requestedFps * 1000;
        int[] best = null;
        for (int[] range : ranges) {
            if (range[0] <= target && target <= range[1]) {
                // Among the ranges holding the target, the narrowest keeps the rate steadiest.
                if (best == null || range[1] - range[0] < best[1] - best[0]) {
                    best = range;
                }
            }
        }
        return best != null ? best : (ranges.isEmpty() ? null : ranges.get(0));
    }

    /**
     * Starts the preview into the texture; the same texture again changes nothing.
     */
    public synchronized boolean startPreview(SurfaceTexture texture) {
        if (camera == null || texture == null) {
            return false;
        }
        if (state == CameraState.PREVIEW && texture == previewTexture) {
            return true;
        }
        try {
            if (state == CameraState.PREVIEW) {
                camera.stopPreview();
            }
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            state = CameraState.OPENED;
            return false;
        }
        previewTexture = texture;
        state = CameraState.PREVIEW;
        return true;
    }

    /**
     * Stops the preview and closes the camera; getConfig returns null until the next open.
     */
    public synchronized void release() {
        if (camera != null) {
            if (state == CameraState.PREVIEW) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
        }
        previewTexture = null;
        config = null;
        state = CameraState.INIT;
    }

    /**
     * Closes the camera and turns to the other facing; the caller opens it again. False when the
     * device has one camera.
     */
    public synchronized boolean switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return false;
        }
        release();
        front = !front;
        return true;
    }

    /**
     * Turns the torch on or off; the setting stays for later opens. Returns the new setting.
     */
    public synchronized boolean toggleTorch() {
        torchOn = !torchOn;
        if (camera != null) {
            applyTorch(torchOn);
        }
        return torchOn;
    }

    private void applyTorch(boolean on) {
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses on a point of the shown picture, given as fractions of its width and height
     * (0.5, 0.5 is the centre).
     */
    public synchronized void focusAt(float x, float y) {
        if (camera == null || config == null) {
            return;
        }
        if (config.front) {
            x = 1.0F - x;
        }
        // Turn the display point back into sensor coordinates.
        int rotation = landscape ? (config.rotation + 270) % 360 : config.rotation;
        float sx;
        float sy;
        switch (rotation) {
            case 90:
                sx = y;
                sy = 1.0F - x;
                break;
            case 180:
                sx = 1.0F - x;
                sy = 1.0F - y;
                break;
            case 270:
                sx = 1.0F - y;
                sy = x;
                break;
            default:
                sx = x;
                sy = y;
                break;
        }
        // Camera areas run from -1000 to 1000; the area is a 200-unit square around the point.
        int cx = Math.round(sx * 2000.0F - 1000.0F);
        int cy = Math.round(sy * 2000.0F - 1000.0F);
        int left = Math.max(-1000, Math.min(800, cx - 100));
        int top = Math.max(-1000, Math.min(800, cy - 100));
        Rect rect = new Rect(left, top, left + 200, top + 200);
        try {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            List<String> modes = params.getSupportedFocusModes();
            boolean auto = modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            if (auto) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.cancelAutoFocus();
            camera.setParameters(params);
            if (auto && state == CameraState.PREVIEW) {
                camera.autoFocus(null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public synchronized CameraConfig getConfig() {
        return config;
    }

    public synchronized CameraState getState() {
        return state;
    }

    public synchronized boolean isLandscape() {
        return landscape;
    }

    /**
     * Width of the frames after they are turned upright: the long side in landscape, the short
     * one in portrait. 0 while no camera is open.
     */
    public synchronized int getFrameWidth() {
        if (config == null) {
            return 0;
        }
        return landscape ? Math.max(config.width, config.height) : Math.min(config.width, config.height);
    }

    public synchronized int getFrameHeight() {
        if (config == null) {
            return 0;
        }
        return landscape ? Math.min(config.width, config.height) : Math.max(config.width, config.height);
    }
}
