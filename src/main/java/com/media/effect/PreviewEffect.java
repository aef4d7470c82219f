/*
 * Registers a pipeline effect for the preview source. The static block adds a factory under
 * PREVIEW_EFFECT that builds a fresh instance on each call. getRequiredKeys ties the effect to
 * PreviewKey.KEY, and all frame processing is inherited from BaseEffect. Registration happens only
 * once the class has been loaded.
 */
package com.media.effect;

import android.content.Context;

import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectContext;
import com.media.effect.pipeline.core.registry.EffectFactoryRegistry;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeys;
import com.media.effect.pipeline.core.source.PreviewKey;

import java.util.Collections;
import java.util.List;

public class PreviewEffect extends BaseEffect {

    public static final EffectKey PREVIEW_EFFECT = EffectKeys.create("previewEffect", true);

    static {
        EffectFactoryRegistry.register(PREVIEW_EFFECT, new EffectFactoryRegistry.EffectFactory() {
            @Override
            public EffectBase create(Context context, EffectContext effectContext) {
                // Both context arguments are ignored; each call returns a new effect.
                return new PreviewEffect();
            }
        });
    }

    @Override
    public List<EffectKey> getRequiredKeys() {
        return Collections.<EffectKey>singletonList(PreviewKey.KEY);
    }

    @Override
    public EffectKey getKey() {
        return PREVIEW_EFFECT;
    }


}
