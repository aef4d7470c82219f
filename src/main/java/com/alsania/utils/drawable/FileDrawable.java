/*
 * Decodes the file once, in the constructor, into either a Movie (when it has a positive duration
 * and size) or a Bitmap, never both, and throws IOException when neither decode works. A still
 * image is drawn scaled into the bounds. A movie is drawn at the frame for the time since its
 * first draw; draw then posts run for the next frame, and run invalidates. Drawing and scheduling
 * feed each other in this way for as long as a callback is attached.
 */
package com.alsania.utils.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Drawable read from an image file. An animated GIF plays in a loop while the drawable has a
 * callback (see TextEmojiHelper); any other image is drawn still.
 */
public class FileDrawable extends Drawable implements Runnable {
    private static final long FRAME_DELAY = 50;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Movie movie;
    private Bitmap bitmap;
    private long startTime;

    public FileDrawable(String path) throws IOException {
        Movie m = Movie.decodeFile(path);
        // A file that Movie can read but that reports zero duration or size is treated as a still
        // image.
        if (m != null && m.duration() > 0 && m.width() > 0 && m.height() > 0) {
            movie = m;
        } else {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + path);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie != null ? movie.width() : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // 0 marks an animation that has not been drawn yet; the first draw starts its clock.
        if (startTime == 0) {
            startTime = now;
        }
        // Loops by taking elapsed time modulo duration: with a duration of 2000 and 4500 ms
        // elapsed, the frame at 500 ms is shown.
        movie.setTime((int) ((now - startTime) % movie.duration()));
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Stretches the movie to the bounds on each axis: bounds of 200x100 over a 100x100 movie
        // scale by 2 and 1.
        canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
        if (getCallback() != null) {
            // Dropping any pending post first keeps a single frame post queued, about 20 frames a
            // second at 50 ms. Without a callback nothing is posted and the animation stops.
            unscheduleSelf(this);
            scheduleSelf(this, now + FRAME_DELAY);
        }
    }

    /**
     * Next GIF frame.
     */
    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
