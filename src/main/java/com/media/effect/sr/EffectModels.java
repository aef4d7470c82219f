/*
 * Owns the optional night-scene and video super-resolution SDK objects. init creates each one only
 * when its force flag is set. The flags and the model path must therefore be set before init:
 * VideoSR reads modelPath at init time, and both objects are given config.getSdkParams(). release
 * frees whichever objects exist and nulls them, so init can run again afterwards.
 */
package com.media.effect.sr;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.NightScene;
import com.bytedance.labcv.effectsdk.VideoSR;
import com.media.effect.pipeline.EffectConfig;

public class EffectModels {

    public boolean useVideoSr = false;//强制使用超清
    public boolean useNightScene = false;//强制使用夜景

    protected boolean enabled = false;
    protected Context context;
    protected EffectConfig config;

    private String modelPath;
    private BytedEffectConstants.ImageQualityType qualityType;
    protected NightScene nightScene;
    protected VideoSR videoSr;


    public EffectModels(Context context, EffectConfig config) {
        this.context = context;
        this.config = config;
        qualityType = BytedEffectConstants.ImageQualityType.IMAGE_QUALITY_TYPE_NONE;//默认关闭
    }


    /**
     * Only stores the path for a later init and always returns 0.
     */
    public int setModelPath(String path) {
        modelPath = path;
        return 0;
    }

    public int release() {
        if (nightScene != null) {
            nightScene.release();
            nightScene = null;
        }
        if (videoSr != null) {
            videoSr.release();
            videoSr = null;
        }
        return 0;
    }

    public void init() {
        if (useNightScene) {
            nightScene = new NightScene();
            nightScene.init(config.getSdkParams());
        }
        if (useVideoSr) {
            videoSr = new VideoSR();
            videoSr.init(modelPath, config.getSdkParams());
        }
    }

}
