/*
 * Splits the padded height into 27 equal cells, one per entry of LETTERS, and draws each letter
 * centred in its cell. A touch's y is mapped to a cell index. chosen holds the highlighted index,
 * or -1 when no finger is down. onTouchEvent updates it and calls the listener only when the
 * finger enters a new cell, and onDraw reads it to colour that letter and make it bold.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z index beside a list. Touching or dragging over a letter reports it, and the
 * touched letter is highlighted.
 */
public class SideBar extends View {
    /**
     * The trailing # entry makes 27 cells.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is highlighted.
     */
    private int chosen = -1;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cellHeight = height / (float) LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically; ascent is negative, so e.g. cellHeight 30 with ascent -12
        // and descent 3 puts the baseline 19.5 below the cell top.
        float baselineOffset = (cellHeight - fm.ascent - fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean selected = i == chosen;
            paint.setColor(selected ? Color.parseColor("#ff4081") : Color.parseColor("#666666"));
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(LETTERS[i], x, getPaddingTop() + i * cellHeight + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // y is taken from the padded top and scaled to a cell, e.g. height 540 and y 100 give 100
        // / 540 × 27 = 5, the letter F. Indices outside 0 to 26 are ignored below.
        int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight and the tinted background; the
                // listener is not told.
                chosen = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                break;
            default:
                // The tint is reapplied on every down or move event, so it stays while the finger
                // is down.
                setBackgroundColor(Color.parseColor("#1a000000"));
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Always consumes the event so that moves and the final up keep arriving.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
