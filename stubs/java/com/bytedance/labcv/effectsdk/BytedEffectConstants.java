// Stand-in for the ByteDance effect SDK (com.bytedance.labcv.effectsdk, not served): constants only.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {

    public static class BytedResultCode {
        public static final int BEF_RESULT_SUC = 0;
    }

    public enum Rotation {
        CLOCKWISE_ROTATE_0,
        CLOCKWISE_ROTATE_90,
        CLOCKWISE_ROTATE_180,
        CLOCKWISE_ROTATE_270
    }

    public enum TextureFormat {
        Texture2D,
        Texture_Oes
    }

    public enum ImageQualityType {
        IMAGE_QUALITY_TYPE_NONE
    }

    public enum IntensityType {
        Filter(12);

        private final int id;

        IntensityType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
