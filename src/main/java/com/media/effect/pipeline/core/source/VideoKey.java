/*
 * Source key for decoded video frames, created once because keys compare by identity.
 */
package com.media.effect.pipeline.core.source;

import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeys;

/**
 * Source key of decoded video frames.
 */
public final class VideoKey {

    public static final EffectKey KEY = EffectKeys.create("video");

    private VideoKey() {
    }
}
