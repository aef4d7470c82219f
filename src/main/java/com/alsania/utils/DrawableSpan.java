/*
 * getSize widens the line's font metrics so a drawable taller than the text fits, and gives the
 * drawable's right bound as the span width; draw then moves the canvas so the drawable's centre
 * meets the centre of the line.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line instead of on the baseline.
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }

    public DrawableSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Example: ascent -20, descent 5 gives height 25; a 40 px drawable gets top -20 + 12 -
            // 20 = -28 and bottom 12, so ascent becomes -28 and descent 12.
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.height();
            int top = pfm.ascent + fontHeight / 2 - drHeight / 2;
            int bottom = top + drHeight;
            fm.ascent = Math.min(pfm.ascent, top);
            fm.top = fm.ascent;
            fm.descent = Math.max(pfm.descent, bottom);
            fm.bottom = fm.descent;
        }
        // The right bound is the width when the bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        // save and restore keep the translation from reaching later drawing on the canvas.
        canvas.save();
        // Example: top 0, bottom 40, drawable 30 high gives 20 - 15 = 5.
        int transY = top + (bottom - top) / 2 - d.getBounds().height() / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
