/*
 * setTabs replaces the titles, creates a blank badge array of the same length and clamps the
 * selection. setBadge writes into that array. onDraw paints each equal cell's title, the underline
 * of the selected one and any badge. onTouchEvent turns the x position at finger-up into a cell
 * index, selects it and reports it with the view itself. Badges must be set after setTabs, since
 * setTabs drops them and setBadge ignores indices outside the current array.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of equal-width text tabs drawn on a canvas. The selected tab is coloured and underlined; a
 * tab can carry a small red badge with a count at the top right of its title.
 */
public class EnCustomTabView extends View {
    private static final int COLOR_SELECTED = Color.parseColor("#ff4f7d");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_BADGE = Color.parseColor("#f93f25");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String[] tabs = new String[0];
    /**
     * Parallel to tabs: entry i is tab i's badge, and null means no badge.
     */
    private String[] badges = new String[0];
    private int selected;
    private OnTabSelectListener listener;

    public EnCustomTabView(Context context) {
        this(context, null);
    }

    public EnCustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(15));
        badgePaint.setColor(COLOR_BADGE);
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(sp(9));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the given titles with the tab at selectedIndex chosen. Badges are cleared.
     */
    public void setTabs(String[] tabs, int selectedIndex) {
        this.tabs = tabs == null ? new String[0] : tabs;
        // A fresh array, so any earlier badges are gone.
        this.badges = new String[this.tabs.length];
        // Same clamp as a segment index: too large goes to the last tab, negative or no tabs gives
        // 0.
        this.selected = Math.max(0, Math.min(selectedIndex, this.tabs.length - 1));
        invalidate();
    }

    public void setTabListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Text of the badge on the tab at index; null or "" removes it.
     */
    public void setBadge(int index, String text) {
        // Before setTabs the array is empty, so every call is ignored.
        if (index < 0 || index >= badges.length) {
            return;
        }
        badges[index] = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44dp tall unless the parent forces another height.
        int height = resolveSize((int) dp(44), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tabs.length == 0) {
            return;
        }
        // Cells span the full width and ignore padding, matching the touch mapping.
        float cell = getWidth() / (float) tabs.length;
        float height = getHeight();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text box vertically; ascent is negative, so this equals height/2 − (ascent +
        // descent)/2.
        float baseline = (height - fm.ascent - fm.descent) / 2f;
        for (int i = 0; i < tabs.length; i++) {
            float center = cell * i + cell / 2f;
            boolean isSelected = i == selected;
            textPaint.setColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
            textPaint.setFakeBoldText(isSelected);
            String title = tabs[i] == null ? "" : tabs[i];
            canvas.drawText(title, center, baseline, textPaint);
            float textWidth = textPaint.measureText(title);
            if (isSelected) {
                // The underline is as wide as the title, but at least 20dp. For example, at
                // density 3 a 30px title gives half-width max(15, 30) = 30, so the line is 60px.
                float lineHalf = Math.max(textWidth / 2f, dp(10));
                // A 3dp bar on the bottom edge, drawn with textPaint so it takes the selected
                // title colour.
                rect.set(center - lineHalf, height - dp(3), center + lineHalf, height);
                canvas.drawRoundRect(rect, dp(1.5f), dp(1.5f), textPaint);
            }
            String badge = badges[i];
            if (badge != null && badge.length() > 0) {
                float badgeHeight = dp(14);
                // At least as wide as tall, so one digit sits in a circle; longer text gets 4dp
                // padding per side.
                float badgeWidth = Math.max(badgeHeight, badgeTextPaint.measureText(badge) + dp(8));
                // The badge starts at the title's right edge.
                float left = center + textWidth / 2f;
                // baseline + ascent is the text's top, so the badge rises a third of its height
                // above it.
                float top = baseline + fm.ascent - badgeHeight / 3f;
                rect.set(left, top, left + badgeWidth, top + badgeHeight);
                canvas.drawRoundRect(rect, badgeHeight / 2f, badgeHeight / 2f, badgePaint);
                Paint.FontMetrics bfm = badgeTextPaint.getFontMetrics();
                canvas.drawText(badge, rect.centerX(), rect.centerY() - (bfm.ascent + bfm.descent) / 2f, badgeTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tabs.length == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // For example, a 600px-wide view with three tabs has 200px cells, so x = 450 gives
            // index 2.
            int index = (int) (event.getX() / (getWidth() / (float) tabs.length));
            if (index >= 0 && index < tabs.length) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onTabSelected(this, index);
                }
            }
        }
        // Consuming ACTION_DOWN is needed to receive ACTION_UP.
        return true;
    }

    public interface OnTabSelectListener {
        void onTabSelected(EnCustomTabView view, int index);
    }
}
