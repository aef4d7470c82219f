package com.media.stream.capture;

import android.os.SystemClock;

import com.media.laifeng.camera.CameraManager;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * Hands the renderer's textures to the streaming SDK as an external capture device. Frames are
 * passed on only while the SDK has the device capturing; otherwise they are dropped.
 */
public class VideoCaptureSource extends ZegoVideoCaptureFactory {

    private final CaptureDevice device = new CaptureDevice();

    @Override
    public ZegoVideoCaptureDevice create(String deviceId) {
        return device;
    }

    @Override
    public void destroy(ZegoVideoCaptureDevice captureDevice) {
        device.stopAndDeAllocate();
    }

    /**
     * Called on the GL thread with a 2D texture of the upright frame size.
     */
    public void onFrameReady(int textureId) {
        device.deliver(textureId);
    }

    private static class CaptureDevice extends ZegoVideoCaptureDevice {

        private volatile Client client;
        private volatile boolean capturing;

        @Override
        public void allocateAndStart(Client client) {
            this.client = client;
        }

        @Override
        public void stopAndDeAllocate() {
            capturing = false;
            Client old = client;
            client = null;
            if (old != null) {
                old.destroy();
            }
        }

        @Override
        public int startCapture() {
            capturing = true;
            return 0;
        }

        @Override
        public int stopCapture() {
            capturing = false;
            return 0;
        }

        void deliver(int textureId) {
            Client target = client;
            if (!capturing || target == null) {
                return;
            }
            int width = CameraManager.getInstance().getFrameWidth();
            int height = CameraManager.getInstance().getFrameHeight();
            if (width == 0 || height == 0) {
                return;
            }
            target.onTextureCaptured(textureId, width, height, SystemClock.elapsedRealtime());
        }
    }
}
