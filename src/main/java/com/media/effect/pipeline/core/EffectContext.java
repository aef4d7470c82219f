package com.media.effect.pipeline.core;

import com.media.effect.pipeline.core.registry.EffectKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What a pipeline offers the effects created for it: the sources its frames come from.
 */
public class EffectContext {

    private final Set<EffectKey> sources;

    public EffectContext(EffectKey... sources) {
        this.sources = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(sources)));
    }

    public boolean hasSource(EffectKey key) {
        return sources.contains(key);
    }
}
