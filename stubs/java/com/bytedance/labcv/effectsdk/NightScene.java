// Stand-in for the ByteDance effect SDK's NightScene (not served): a model that loads nothing and
// answers success.
package com.bytedance.labcv.effectsdk;

public class NightScene {

    private boolean initialized;

    public int init(String license) {
        initialized = true;
        return BytedEffectConstants.BytedResultCode.BEF_RESULT_SUC;
    }

    public void release() {
        initialized = false;
    }
}
