package com.media.laifeng.render.watermark;

import android.graphics.Bitmap;

/**
 * A watermark picture: its size in view pixels and its top-left corner in percent of the
 * picture, e.g. position (15, 20) puts it 15% from the left and 20% from the top.
 */
public class WatermarkImage {

    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private int x;
    private int y;

    public WatermarkImage(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
