/*
 * Glide calls transform with the target size. It first centre-crops to that size, then paints the
 * crop through a clamped BitmapShader into a rounded rectangle on a fresh ARGB_8888 bitmap from
 * the pool. equals, hashCode and updateDiskCacheKey all depend on radius and margin, so Glide
 * treats two instances with the same pair as one transformation in its memory and disk caches.
 */
package com.alsania.utils.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Centre-crops the image, then clips it to a rounded rectangle inset by margin pixels on every
 * side (radius and margin in pixels).
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.alsania.utils.glide.transform.RoundedCornersTransform";

    private final int radius;
    private final int margin;

    public RoundedCornersTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is needed so that the corners and the margin band, which get no paint, stay
        // see-through.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 100x100 crop with margin 4 fills the rectangle from 4 to 96 on both axes.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return other.radius == radius && other.margin == margin;
    }

    @Override
    public int hashCode() {
        // Equal instances share radius and margin, so they hash alike; radius 10 and margin 2 add
        // 10020 to the ID's hash.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text carries both values, so crops with a different radius or margin are cached
        // separately on disk.
        messageDigest.update((ID + "(radius=" + radius + ", margin=" + margin + ")").getBytes(StandardCharsets.UTF_8));
    }
}
