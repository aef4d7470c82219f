package com.media.effect.pipeline.core.registry;

/**
 * Names an effect, a source or a parameter of the effect pipeline. Keys compare by identity, so
 * each is created once, through EffectKeys.
 */
public final class EffectKey {

    private final String name;
    private final boolean effect;

    EffectKey(String name, boolean effect) {
        this.name = name;
        this.effect = effect;
    }

    public String getName() {
        return name;
    }

    /**
     * True for keys that name an effect, the ones factories are registered under.
     */
    public boolean isEffect() {
        return effect;
    }

    @Override
    public String toString() {
        return name;
    }
}
