package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip of the store pages; tabs share the width evenly.
 */
public class PagerSlidingAnchorRankStrip extends BasePagerTabStrip {

    public PagerSlidingAnchorRankStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingAnchorRankStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colour of the tabs that are not selected.
     */
    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setViewPager(ViewPager viewPager) {
        bindViewPager(viewPager);
    }
}
