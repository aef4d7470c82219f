// Stand-in for the Zego live-room SDK (com.zego.zegoavkit2, not served).
package com.zego.zegoavkit2;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the external capture factory of each publish channel; the live room asks it for a device
 * when that channel starts preview or publishing.
 */
public class ZegoExternalVideoCapture {

    private static final Map<Integer, ZegoVideoCaptureFactory> FACTORIES = new HashMap<>();

    public static synchronized void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channelIndex) {
        if (factory == null) {
            FACTORIES.remove(channelIndex);
        } else {
            FACTORIES.put(channelIndex, factory);
        }
    }

    public static synchronized ZegoVideoCaptureFactory getVideoCaptureFactory(int channelIndex) {
        return FACTORIES.get(channelIndex);
    }
}
