/*
 * setItems stores the titles, the listener and a clamped selection, then redraws. onDraw splits
 * the padded area into equal cells. onTouchEvent maps the x position at finger-up to a cell with
 * the same division, moves the selection and notifies the listener. The selection lives only in
 * the selected field.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Segmented control: equal segments in a rounded outline, the selected one filled. Every tap on
 * a segment is reported, also on the one already selected.
 */
public class EnCustomSegmentView extends View {
    private static final int COLOR_MAIN = Color.parseColor("#ff4f7d");

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    /**
     * An empty array rather than null, so the length checks work without null tests.
     */
    private String[] items = new String[0];
    private int selected;
    private OnSegmentSelectedListener listener;

    public EnCustomSegmentView(Context context) {
        this(context, null);
    }

    public EnCustomSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(COLOR_MAIN);
        strokePaint.setStrokeWidth(dp(1));
        fillPaint.setColor(COLOR_MAIN);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the segments with the one at selectedIndex chosen; the listener is not called for it.
     */
    public void setItems(String[] items, OnSegmentSelectedListener listener, int selectedIndex) {
        this.items = items == null ? new String[0] : items;
        this.listener = listener;
        // Clamps the index; for example, 5 with three items becomes 2, and a negative index
        // becomes 0. With no items, min gives −1 and max lifts it to 0.
        this.selected = Math.max(0, Math.min(selectedIndex, this.items.length - 1));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 32dp tall unless the parent forces another height; the width takes whatever size the
        // spec offers.
        int height = resolveSize((int) dp(32), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.length == 0) {
            return;
        }
        // The stroke is centred on the outline, so inset by half its width to keep it from being
        // clipped at the padding edge.
        float inset = strokePaint.getStrokeWidth() / 2f;
        rect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // A radius of half the height makes both ends full semicircles.
        float radius = rect.height() / 2f;
        float cell = rect.width() / items.length;

        // Fill the selected segment, rounding only the outer corners.
        float left = rect.left + cell * selected;
        float right = left + cell;
        // The radii array holds x,y pairs clockwise from top-left. Only the first or last segment
        // gets round outer corners, and a single segment is rounded on both sides.
        float rl = selected == 0 ? radius : 0;
        float rr = selected == items.length - 1 ? radius : 0;
        path.reset();
        path.addRoundRect(new RectF(left, rect.top, right, rect.bottom),
                new float[]{rl, rl, rr, rr, rr, rr, rl, rl}, Path.Direction.CW);
        canvas.drawPath(path, fillPaint);

        // The outline and dividers are drawn after the fill so they stay visible on top of it.
        canvas.drawRoundRect(rect, radius, radius, strokePaint);
        for (int i = 1; i < items.length; i++) {
            float x = rect.left + cell * i;
            canvas.drawLine(x, rect.top, x, rect.bottom, strokePaint);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent + descent centres the glyph box on the
        // middle line.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < items.length; i++) {
            textPaint.setColor(i == selected ? Color.WHITE : COLOR_MAIN);
            canvas.drawText(items[i] == null ? "" : items[i], rect.left + cell * i + cell / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0) {
            // Returning false with no items lets touches pass to views underneath.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            // For example, 300px of content over three items makes 100px cells, so x = 250 gives
            // index 2. Truncation toward zero maps a tap up to one cell into the left padding to
            // 0.
            int index = (int) ((event.getX() - getPaddingLeft()) / (width / items.length));
            if (index >= 0 && index < items.length) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onSegmentSelected(index);
                }
            }
        }
        // Consuming ACTION_DOWN is what makes ACTION_UP arrive; only the up position decides the
        // segment.
        return true;
    }

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int index);
    }
}
