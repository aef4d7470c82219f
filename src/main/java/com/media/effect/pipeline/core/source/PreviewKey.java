package com.media.effect.pipeline.core.source;

import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeys;

/**
 * Source key of the camera preview frames.
 */
public final class PreviewKey {

    public static final EffectKey KEY = EffectKeys.create("preview");

    private PreviewKey() {
    }
}
