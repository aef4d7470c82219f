package com.media.effect.pipeline.core;

import android.util.Size;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/**
 * One frame going into an effect: a 2D texture of the given size.
 */
public class EffectFrame {

    public final Size size;
    public final int inputTexture;
    public final BytedEffectConstants.Rotation rotation;
    public final long timestamp;

    public EffectFrame(Size size, int inputTexture, BytedEffectConstants.Rotation rotation, long timestamp) {
        this.size = size;
        this.inputTexture = inputTexture;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }
}
