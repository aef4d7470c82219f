// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2;

/**
 * An external capture device: the SDK hands it a Client when capture is allocated and takes the
 * frames it delivers there.
 */
public abstract class ZegoVideoCaptureDevice {

    public interface Client {
        void destroy();

        void onTextureCaptured(int textureId, int width, int height, double referenceTimeMs);
    }

    public abstract void allocateAndStart(Client client);

    public abstract void stopAndDeAllocate();

    public abstract int startCapture();

    public abstract int stopCapture();
}
