/*
 * The navigator hands over title positions through onPositionDataProvide. Each onPageScrolled call
 * then interpolates the line between the current and next title, using edges chosen by mode,
 * stores the result in lineRect and redraws. onDraw only paints that rect, rebuilding the gradient
 * from it. Nothing shows until positions and colours are set and a scroll callback has produced a
 * non-empty rect.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * MagicIndicator line under the current title that slides with the pager and is painted with a
 * left-to-right gradient of the given colours (one colour paints it plain).
 */
public class GradientLinePageIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title cell. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line has the width set with setLineWidth, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<PositionData> positions;
    /**
     * Read only in onPageScrolled, so a new mode shows after the next scroll callback.
     */
    private int mode = MODE_MATCH_EDGE;
    /**
     * Defaults are 3dp high and 10dp wide, set in the constructor.
     */
    private float lineHeight;
    private float lineWidth;
    private float yOffset;
    private float roundRadius;
    /**
     * Null until setColors is called, and nothing is drawn while it is null.
     */
    private int[] colors;

    public GradientLinePageIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /**
     * Distance of the line from the bottom, in px.
     */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * Line width in px, used in MODE_EXACTLY.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRect.width() <= 0 || colors == null || colors.length == 0) {
            return;
        }
        if (colors.length == 1) {
            // The shader must be cleared, or a gradient left from an earlier draw would override
            // the plain colour.
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            // Rebuilt on every draw because the rect moves, so the full colour range always spans
            // the line's current width.
            paint.setShader(new LinearGradient(lineRect.left, 0, lineRect.right, 0, colors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float left(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.mContentLeft;
            case MODE_EXACTLY:
                // Centres a line of lineWidth in the cell; for example, a cell spanning 100..300
                // with width 30 gives 185..215.
                return data.mLeft + (data.mRight - data.mLeft - lineWidth) / 2f;
            default:
                return data.mLeft;
        }
    }

    private float right(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.mContentRight;
            case MODE_EXACTLY:
                return data.mLeft + (data.mRight - data.mLeft + lineWidth) / 2f;
            default:
                return data.mRight;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Both indices are clamped; on the last page next equals current, so the line stays put.
        PositionData current = positions.get(Math.max(0, Math.min(position, positions.size() - 1)));
        PositionData next = positions.get(Math.max(0, Math.min(position + 1, positions.size() - 1)));
        float leftX = left(current);
        float rightX = right(current);
        // Linear interpolation; for example, a left edge of 185, a next left of 385 and an offset
        // of 0.25 give 235.
        lineRect.left = leftX + (left(next) - leftX) * positionOffset;
        lineRect.right = rightX + (right(next) - rightX) * positionOffset;
        // Vertical placement is recomputed from the current height on each scroll step.
        lineRect.bottom = getHeight() - yOffset;
        lineRect.top = lineRect.bottom - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // Stored as given and read on the next scroll callback.
        positions = dataList;
    }
}
