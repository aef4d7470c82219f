/*
 * Interpolates each ARGB channel linearly between two colors by a progress fraction.
 */
package com.alsania.show.utils;

import android.graphics.Color;

public class ColorBlender {

    /**
     * 根据进度在两个颜色之间混合出新颜色
     * @param startColor 起始颜色（ARGB int）
     * @param endColor 终止颜色（ARGB int）
     * @param progress 混合比例，范围[0,1]，0-偏向startColor，1-偏向endColor
     * @return 混合后的颜色
     */
    public static int blendColor(int startColor, int endColor, float progress) {
        // Each channel is start + (end − start) × progress, truncated: red 0 to 255 at 0.5 gives
        // 127. Progress outside [0,1] gives values that are not clamped.
        int alpha = (int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * progress);
        int red = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * progress);
        int green = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * progress);
        int blue = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * progress);
        return Color.argb(alpha, red, green, blue);
    }
}
