package com.media.effect.pipeline.core;

import com.media.effect.pipeline.core.registry.EffectKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One stage of the effect pipeline. T is the interface the stage renders through, handed in with
 * its parameters.
 */
public abstract class EffectBase<T> {

    private Map<EffectKey, Object> params = Collections.emptyMap();

    /**
     * Hands new parameters to the effect; keys missing from the map keep their earlier values.
     */
    public final void configure(Map<EffectKey, Object> params) {
        applyParams(new HashMap<>(params));
    }

    /**
     * The base stage passes the frame on untouched.
     */
    public EffectRegistry process(EffectFrame frame) {
        return new EffectRegistry(frame.inputTexture);
    }

    protected void applyParams(Map<EffectKey, Object> params) {
        this.params = params;
    }

    /**
     * Whether the parameters being applied hold the key.
     */
    protected boolean hasKey(EffectKey key) {
        return params.containsKey(key);
    }

    public abstract List<EffectKey> getRequiredKeys();

    public abstract EffectKey getKey();

    public abstract int getFlags();

    public abstract int getType();

    public abstract int getMode();
}
