/*
 * Moves a ViewPager forward one page at a time on a timer, going from the last page back to the
 * first. A single Runnable keeps the rotation going by posting itself again on the view's handler
 * while autoScroll is set. Start, touch release and attaching to a window each remove it before
 * posting it, so only one chain is ever pending. How fast a page changes comes from a
 * ViewPagerScroller swapped in by reflection, which is given aimDuration.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Banner pager that moves to the next page every animInterval ms. A touch pauses it until the
 * finger is lifted.
 */
public class ScrollViewPager extends ViewPager {
    private int animInterval = 5000;
    /**
     * Page change time in ms. It is handed to the scroller when the scroller is installed and
     * again on each later change.
     */
    private int aimDuration = 500;
    private ViewPagerScroller scroller;
    private boolean autoScroll;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Ends the chain without posting again when auto scroll was stopped, no adapter is
            // set, or there are fewer than two pages.
            if (!autoScroll || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = getCurrentItem() + 1;
            // Wraps around: with 3 pages, item 2 gives next 3, which becomes 0.
            if (next >= adapter.getCount()) {
                next = 0;
            }
            setCurrentItem(next, true);
            // Posting itself again is what keeps the rotation going.
            postDelayed(this, animInterval);
        }
    };

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Time a page change takes, in ms.
     */
    public void setAimDuration(int duration) {
        aimDuration = duration;
        if (scroller != null) {
            scroller.setScrollDuration(duration);
        }
    }

    /**
     * Time a page stays before the next one comes, in ms.
     */
    public void setAnimInterval(int interval) {
        animInterval = interval;
    }

    /**
     * Puts the scroller in place of the pager's own one, so page changes take aimDuration.
     */
    public void setViewPagerScroller(ViewPagerScroller viewPagerScroller) {
        scroller = viewPagerScroller;
        scroller.setScrollDuration(aimDuration);
        try {
            // Replaces ViewPager's private scroller. If the field can't be set, the stack trace is
            // printed and the pager keeps its own timing.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first means a repeated start restarts the wait rather than adding a second
        // chain.
        removeCallbacks(nextPage);
        postDelayed(nextPage, animInterval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(nextPage);
    }

    public void resumeAutoScroll() {
        startAutoScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Holds the rotation while the finger is down. autoScroll stays set, so lifting
                // the finger restarts it.
                removeCallbacks(nextPage);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoScroll) {
                    removeCallbacks(nextPage);
                    // Waits a full interval after release before moving on.
                    postDelayed(nextPage, animInterval);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view stops advancing. onAttachedToWindow restarts it if auto scroll is still
        // on.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(nextPage);
            postDelayed(nextPage, animInterval);
        }
    }
}
