package com.media.effect.pipeline.core;

/**
 * What an effect hands to the next stage: the texture holding its result.
 */
public class EffectRegistry {

    public int textureId;

    public EffectRegistry(int textureId) {
        this.textureId = textureId;
    }
}
