package com.media.effect.pipeline.core.registry;

import android.content.Context;

import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Effects register their factory under their effect key, from a static block of the effect class,
 * so the class must be loaded before its key is asked for.
 */
public final class EffectFactoryRegistry {

    public interface EffectFactory {
        EffectBase create(Context context, EffectContext effectContext);
    }

    private static final Map<EffectKey, EffectFactory> FACTORIES = new HashMap<>();

    private EffectFactoryRegistry() {
    }

    public static synchronized void register(EffectKey key, EffectFactory factory) {
        if (!key.isEffect()) {
            throw new IllegalArgumentException(key + " is not an effect key");
        }
        FACTORIES.put(key, factory);
    }

    /**
     * Creates the effect registered under key. Every source the effect requires must be one the
     * context provides.
     */
    public static EffectBase create(EffectKey key, Context context, EffectContext effectContext) {
        EffectFactory factory;
        synchronized (EffectFactoryRegistry.class) {
            factory = FACTORIES.get(key);
        }
        if (factory == null) {
            throw new IllegalStateException("no effect registered for " + key);
        }
        EffectBase<?> effect = factory.create(context, effectContext);
        for (EffectKey required : effect.getRequiredKeys()) {
            if (!effectContext.hasSource(required)) {
                throw new IllegalStateException(key + " needs source " + required);
            }
        }
        return effect;
    }
}
