package com.media.effect.pipeline;

/**
 * Settings shared by the effect SDK models: the SDK parameters are the licence file path.
 */
public class EffectConfig {

    private final String sdkParams;

    public EffectConfig(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    public String getSdkParams() {
        return sdkParams;
    }
}
