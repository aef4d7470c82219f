package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip of the gift pack pages; the selected tab's text is larger than the others.
 */
public class SlidingTabToPager extends BasePagerTabStrip {

    public SlidingTabToPager(Context context) {
        this(context, null);
    }

    public SlidingTabToPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Indicator width in px.
     */
    public void setCustomIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    /**
     * Text size of the selected tab, in sp.
     */
    public void setTabSelectTextSize(int sp) {
        selectedTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        updateTabStyles();
    }

    /**
     * Text size of the other tabs, in sp.
     */
    public void setTabUnSelectTextSize(int sp) {
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        updateTabStyles();
    }

    /**
     * true makes the tabs share the strip's width.
     */
    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
    }

    public void setViewPager(ViewPager viewPager) {
        bindViewPager(viewPager);
    }
}
