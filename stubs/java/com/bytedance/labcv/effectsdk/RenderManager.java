// Stand-in for the ByteDance effect SDK's RenderManager (not served): it keeps the settings it is
// given and answers success, but renders nothing into the output texture.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RenderManager {

    private boolean initialized;
    private String sticker;
    private String filter;
    private final Map<String, Float> composerValues = new HashMap<>();
    private final Map<Integer, Float> intensities = new HashMap<>();

    /**
     * Any model directory and license succeed here and nothing is loaded, unlike the SDK, which
     * checks its license and returns an error code when it rejects one.
     */
    public int init(Context context, String modelDir, String license) {
        initialized = true;
        return BytedEffectConstants.BytedResultCode.BEF_RESULT_SUC;
    }

    public boolean processTexture(int srcTextureId, int dstTextureId, int width, int height,
                                  BytedEffectConstants.Rotation rotation, long timeStamp) {
        return initialized;
    }

    public boolean setSticker(String path) {
        sticker = path;
        return initialized;
    }

    public boolean setFilter(String path) {
        filter = path;
        return initialized;
    }

    public boolean updateIntensity(int intensityType, float intensity) {
        intensities.put(intensityType, intensity);
        return initialized;
    }

    public int updateComposerNodes(String node, String key, float value) {
        composerValues.put(node + ":" + key, value);
        return BytedEffectConstants.BytedResultCode.BEF_RESULT_SUC;
    }

    public void release() {
        initialized = false;
        sticker = null;
        filter = null;
        composerValues.clear();
        intensities.clear();
    }
}
