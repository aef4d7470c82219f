package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.alsania.ui.MedalMoreActivitys;

/**
 * Tab strip of the medal screen. Tabs share the screen width; when the pager settles, the screen
 * is told to show the header of the user (tab 0) or anchor (other tabs) medals.
 */
public class PagerSlidingTabStrip extends BasePagerTabStrip {
    private MedalMoreActivitys host;
    private int screenWidth;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * attached 1 lets the strip call back into the screen, 0 drops the screen again.
     */
    public void setAttached(int attached, MedalMoreActivitys activity) {
        host = attached == 1 ? activity : null;
    }

    public void setViewPager(ViewPager viewPager, MedalMoreActivitys activity, int screenWidth) {
        this.screenWidth = screenWidth;
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        tabWidth = count > 0 ? screenWidth / count : 0;
        bindViewPager(viewPager);
    }

    /**
     * Rebuilds the tabs from the pager's titles.
     */
    public void initTabs() {
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        tabWidth = count > 0 ? screenWidth / count : 0;
        buildTabs();
    }

    public void setDividerStyle(int style) {
        dividerStyle = style;
        invalidate();
    }

    @Override
    protected void onTabSelected(int position) {
        if (host == null) {
            return;
        }
        if (position == 0) {
            host.showUserMedals();
        } else {
            host.showAnchorMedals();
        }
    }
}
