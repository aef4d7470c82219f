/*
 * Registers a pipeline effect for the video source. The static block adds a factory under
 * VIDEO_EFFECT that builds a fresh instance on each call. getRequiredKeys ties the effect to
 * VideoKey.KEY, and frame processing is inherited from BaseEffect. Registration runs only once the
 * class is loaded.
 */
package com.media.effect;

import android.content.Context;

import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectContext;
import com.media.effect.pipeline.core.registry.EffectFactoryRegistry;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeys;
import com.media.effect.pipeline.core.source.VideoKey;

import java.util.Collections;
import java.util.List;

public class VideoEffect extends BaseEffect {

    public static final EffectKey VIDEO_EFFECT = EffectKeys.create("videoEffect",true);


    static {
        EffectFactoryRegistry.register(VIDEO_EFFECT, new EffectFactoryRegistry.EffectFactory() {
            @Override
            public EffectBase create(Context context, EffectContext effectContext) {
                // Both context arguments are ignored; each call returns a new effect.
                return new VideoEffect();
            }
        });
    }

    @Override
    public List<EffectKey> getRequiredKeys() {
        return Collections.<EffectKey>singletonList(VideoKey.KEY);
    }

    @Override
    public EffectKey getKey() {
        return VIDEO_EFFECT;
    }


}
