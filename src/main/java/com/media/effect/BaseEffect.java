/*
 * Runs each pipeline frame through an externally supplied processor. process allocates an output
 * texture and asks the processor to apply the effect into it; when that fails, it falls back to a
 * plain render of the input. The processor arrives in the params map under EFFECT_INTERFACE, so
 * applyParams must have delivered it before the first process call. The registry built by the base
 * class is returned with its texture id replaced by the new output texture.
 */
package com.media.effect;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.media.effect.common.trace.EffectTrace;
import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectFrame;
import com.media.effect.pipeline.core.EffectRegistry;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeys;

import java.util.Map;

public abstract class BaseEffect extends EffectBase<BaseEffect.EffectProcessor> {

    public static final EffectKey EFFECT_INTERFACE = EffectKeys.create("effectInterface");

    private EffectProcessor processor;

    @Override
    public EffectRegistry process(EffectFrame config) {
        EffectTrace.begin("effectProcess");
        int out = processor.createTexture(config.size.getWidth(), config.size.getHeight());
        // When processImage returns false the input is still rendered into out, so the texture
        // handed downstream holds the unprocessed frame rather than undefined contents.
        if (!processor.processImage(config.inputTexture, out, config.size.getWidth(), config.size.getHeight(), config.rotation, config.timestamp)) {//美颜处理失败
            processor.renderFrame(config.inputTexture, out, config.size.getWidth(), config.size.getHeight());//render到output
        }
        EffectTrace.end("effectProcess");
        // The base class builds the registry; its textureId is overwritten afterwards so later
        // stages read the texture written above.
        EffectRegistry registry = super.process(config);
        registry.textureId = out;
        return registry;
    }

    @Override
    protected void applyParams(Map<EffectKey, Object> params) {
        super.applyParams(params);
        if (hasKey(EFFECT_INTERFACE)) {
            // The processor is replaced only when the key is set, so later parameter updates
            // without it keep the current processor; a value of another type fails this cast.
            processor = (EffectProcessor) params.get(EFFECT_INTERFACE);
        }
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }

    public interface EffectProcessor {

        int createTexture(int width, int height);

        void renderFrame(int srcTexture, int dstTexture, int width, int height);

        boolean processImage(int srcTexture, int dstTexture, int width, int height, BytedEffectConstants.Rotation rotation, long timeStamp);

    }
}
