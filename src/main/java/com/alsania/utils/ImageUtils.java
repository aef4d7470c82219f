package com.alsania.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {
    private static final int THUMB_MAX_SIDE = 480;

    /**
     * Scales the bitmap to the given size in pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) (width / w), (float) (height / h));
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * A preview copy whose longer side is at most 480 px; a smaller bitmap is returned as is.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= THUMB_MAX_SIDE) {
            return bitmap;
        }
        double ratio = (double) THUMB_MAX_SIDE / longer;
        return scaleBitmap(bitmap, bitmap.getWidth() * ratio, bitmap.getHeight() * ratio);
    }
}
