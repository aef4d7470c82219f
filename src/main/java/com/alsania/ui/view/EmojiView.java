/*
 * Builds its pages from EmojiCache.staticUrls, which fills in the background. Because of that, the
 * pager is rebuilt whenever the page count changes, both when a listener is set and each time the
 * view becomes visible. The dots row mirrors the pager's current page. The view is 150dp of pager
 * over 20dp of dots.
 */
package com.alsania.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.alsania.show.adapter.EmojiPagerAdapter;
import com.alsania.ui.emoji.EmojiCache;

/**
 * Emoji panel: pages of 24 emoji (8 per row) from the loaded emoji list, with a dot per page
 * below. A tapped emoji's code goes to the click listener.
 */
public class EmojiView extends LinearLayout {
    private static final int PAGE_SIZE = 24;

    private final ViewPager pager;
    private final LinearLayout dots;
    private EmojiClickListener listener;
    /**
     * -1 matches no real count, so the next refresh always builds an adapter.
     */
    private int pageCount = -1;

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (150 * density)));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (20 * density)));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void setOnEmojiClickListener(EmojiClickListener listener) {
        this.listener = listener;
        // The adapter holds the listener, so the count is reset to force a new adapter carrying
        // the new listener.
        pageCount = -1;
        refreshPages();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The emoji list is loaded in the background, so it may have grown since the last show.
        if (visibility == VISIBLE && listener != null) {
            refreshPages();
        }
    }

    private void refreshPages() {
        int size = EmojiCache.staticUrls.size();
        // Ceiling division: 49 emoji give (49+23)/24 = 3 pages, and 0 emoji give 0 pages.
        int count = (size + PAGE_SIZE - 1) / PAGE_SIZE;
        // Only the count is compared, so emoji added to a partly filled last page leave the
        // adapter as it is.
        if (count == pageCount) {
            return;
        }
        pageCount = count;
        pager.setAdapter(new EmojiPagerAdapter(getContext(), count, listener));
        dots.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size6 = (int) (6 * density);
        // No dots are drawn for a single page or none.
        for (int i = 0; i < count && count > 1; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size6, size6);
            lp.leftMargin = lp.rightMargin = size6 / 2;
            dots.addView(dot, lp);
        }
        // Colours the dots for whichever page the new adapter shows.
        selectDot(pager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The current page gets the dark grey oval and every other dot the light grey one.
            shape.setColor(i == position ? Color.parseColor("#888888") : Color.parseColor("#d8d8d8"));
            dots.getChildAt(i).setBackground(shape);
        }
    }

    public interface EmojiClickListener {
        /**
         * code is the emoji's key in the emoji list, the text that stands for it in a message.
         */
        void onEmojiClick(String code);
    }
}
