package com.media.effect.pipeline.core.registry;

public final class EffectKeys {

    private EffectKeys() {
    }

    /**
     * A key for a source or a parameter.
     */
    public static EffectKey create(String name) {
        return create(name, false);
    }

    public static EffectKey create(String name, boolean effect) {
        return new EffectKey(name, effect);
    }
}
