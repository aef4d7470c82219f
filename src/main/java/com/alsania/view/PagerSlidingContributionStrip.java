package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip of the contribution ranking (day, week, month, total) with fixed tab and indicator
 * widths.
 */
public class PagerSlidingContributionStrip extends BasePagerTabStrip {

    public PagerSlidingContributionStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingContributionStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width of each tab in px.
     */
    public void setTabWidth(int width) {
        tabWidth = width;
    }

    /**
     * Text size in px.
     */
    public void setTextSize(int size) {
        textSizePx = size;
        selectedTextSizePx = size;
        updateTabStyles();
    }

    /**
     * Indicator width in px.
     */
    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        bindViewPager(viewPager);
    }
}
