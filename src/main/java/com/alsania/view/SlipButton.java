/*
 * Draws from the state flag unless a drag is in progress. During a drag the knob follows knobX,
 * clamped to the track ends, and the track colour follows which half the knob is in. Movement
 * beyond the system touch slop counts as a drag, and on release the state is set from which half
 * of the view the finger is in. Otherwise the release goes to performClick, which flips the state.
 * Both paths go through change, which calls the listener only when the state really changes.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap, or a drag past the middle,
 * flips it and tells the listener; setState changes it without telling.
 */
public class SlipButton extends View {
    private static final int COLOR_ON = Color.parseColor("#ff4f7d");
    private static final int COLOR_OFF = Color.parseColor("#dddddd");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Pixels a finger may move before a press counts as a drag.
     */
    private final int touchSlop;
    private boolean state;
    private boolean dragging;
    private float downX;
    /**
     * Knob centre during a drag; it is read only while dragging is true.
     */
    private float knobX = -1;
    private OnChangedListener listener;

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    public boolean getState() {
        return state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50×30 dp, used unless the parent sets an exact size or a smaller
        // limit.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The knob radius is half the inner height, so the knob centre runs from minX to maxX,
        // e.g. a 100×60 inner area gives radius 30 and centres 30 to 70 from the left padding.
        float radius = h / 2f;
        float minX = left + radius;
        float maxX = left + w - radius;
        float x = dragging ? Math.max(minX, Math.min(maxX, knobX)) : (state ? maxX : minX);
        // During a drag the colour flips at the midpoint of the knob's travel, before the state
        // itself changes.
        boolean on = dragging ? x > (minX + maxX) / 2 : state;

        track.set(left, top, left + w, top + h);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob is inset 2 dp from the track edge.
        canvas.drawCircle(x, top + radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                // Stops a scrolling parent from taking over the gesture while the switch is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, the drag lasts for the rest of the gesture, even if the
                // finger comes back near downX.
                if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    knobX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // A drag ends on the half of the view under the finger, not at the knob's
                    // clamped spot.
                    change(event.getX() > getWidth() / 2f);
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag redraws from the unchanged state.
                dragging = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** A tap (or an accessibility click) flips the switch. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // Flips after super, so any OnClickListener runs before the state changes and before the
        // OnChangedListener is called.
        change(!state);
        return handled;
    }

    private void change(boolean newState) {
        if (newState != state) {
            state = newState;
            if (listener != null) {
                listener.onChanged(state);
            }
        }
        // Redraws even when nothing changed, so an ended drag snaps the knob back to its side.
        invalidate();
    }

    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }
}
