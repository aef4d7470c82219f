// Stand-in for the ByteDance effect SDK's VideoSR (super resolution, not served): a model that
// loads nothing and answers success.
package com.bytedance.labcv.effectsdk;

public class VideoSR {

    private String modelPath;

    public int init(String modelPath, String license) {
        this.modelPath = modelPath;
        return BytedEffectConstants.BytedResultCode.BEF_RESULT_SUC;
    }

    public void release() {
        modelPath = null;
    }
}
