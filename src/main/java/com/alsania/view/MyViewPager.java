/*
 * Auto-play is a flag plus one self-rescheduling runnable on the view's message queue.
 * startAutoPlay sets the flag and schedules the runnable, each run advances a page and posts
 * itself again, and stopAutoPlay clears the flag and removes it. Touch down removes the pending
 * run, while lifting or cancel re-posts it a full interval later; attach and detach do the same.
 * Every post is preceded by a removal, so at most one run is pending.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Poster pager that turns to the next page on its own every few seconds. A touch holds it until
 * the finger is lifted.
 */
public class MyViewPager extends ViewPager {
    /**
     * In ms; a new value applies from the next post, and an already pending run keeps its old
     * delay.
     */
    private int interval = 5000;
    private boolean autoPlay;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or fewer than two pages, the chain ends here and restarts only
            // through startAutoPlay, a touch or an attach.
            if (!autoPlay || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = getCurrentItem() + 1;
            // Wraps to the first page; with three pages, item 2 goes to 0.
            if (next >= adapter.getCount()) {
                next = 0;
            }
            setCurrentItem(next, true);
            postDelayed(this, interval);
        }
    };

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Time each page stays, in ms.
     */
    public void setTime(int interval) {
        this.interval = interval;
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Removing first keeps a second call from starting a parallel chain.
        removeCallbacks(nextPage);
        postDelayed(nextPage, interval);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(nextPage);
    }

    public void scrollToPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Holds the pages while a finger is down, whether or not auto-play is on.
                removeCallbacks(nextPage);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoPlay) {
                    removeCallbacks(nextPage);
                    // The timer restarts from the lift, so the page stays a full interval after
                    // the touch.
                    postDelayed(nextPage, interval);
                }
                break;
        }
        // Events still reach the ViewPager, so swiping works as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after a detach only if auto-play was not stopped meanwhile.
        if (autoPlay) {
            removeCallbacks(nextPage);
            postDelayed(nextPage, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending run must not fire while the view is detached.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
