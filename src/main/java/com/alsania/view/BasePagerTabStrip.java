package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of text tabs kept in step with a ViewPager: one tab per page title, a tap turns to that
 * page, and a line under the current tab slides toward the next one as the pager is dragged.
 * The tab strips of the app set their own sizes and colours on top of this.
 */
public abstract class BasePagerTabStrip extends HorizontalScrollView {
    protected final LinearLayout tabsContainer;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ViewPager pager;
    protected int tabCount;
    protected int currentPosition;
    protected float currentOffset;

    protected int indicatorColor = Color.parseColor("#ff4f7d");
    protected int indicatorHeight;
    /** Indicator width in px; 0 makes it as wide as the tab's text. */
    protected int indicatorWidth;
    protected int textColor = Color.parseColor("#666666");
    /** Text colour of the current tab; 0 uses the indicator colour. */
    protected int selectedTextColor;
    protected float textSizePx;
    protected float selectedTextSizePx;
    /** Width of each tab in px; 0 sizes tabs to their text, or shares the width when expanding. */
    protected int tabWidth;
    protected boolean shouldExpand = true;
    /** 1 draws a thin divider between tabs. */
    protected int dividerStyle;

    public BasePagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        selectedTextSizePx = textSizePx;
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        updateTabStyles();
        invalidate();
    }

    /**
     * Moves the selection to the given tab without turning the pager.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        currentOffset = 0;
        updateTabStyles();
        scrollToTab(position, 0);
        invalidate();
    }

    /**
     * Binds the pager and builds the tabs from its adapter's titles; the adapter must be set.
     */
    protected void bindViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                if (tabsContainer.getChildAt(position) != null) {
                    scrollToTab(position, positionOffset);
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                updateTabStyles();
                invalidate();
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        buildTabs();
    }

    protected void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(dp(12), 0, dp(12), 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            LinearLayout.LayoutParams lp;
            if (tabWidth > 0) {
                lp = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            } else if (shouldExpand) {
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            tabsContainer.addView(tab, lp);
        }
        if (currentPosition >= tabCount) {
            currentPosition = 0;
        }
        updateTabStyles();
        invalidate();
    }

    protected void updateTabStyles() {
        int selectedColor = selectedTextColor != 0 ? selectedTextColor : indicatorColor;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setTextColor(selected ? selectedColor : textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSizePx : textSizePx);
        }
    }

    /**
     * Called when the pager settles on a page.
     */
    protected void onTabSelected(int position) {
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int target = tab.getLeft() + (int) (offset * tab.getWidth());
        // Keep the current tab near the middle of the strip.
        target -= (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    /**
     * Left and right edge of the indicator under the given tab.
     */
    private float[] indicatorBounds(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        float width;
        if (indicatorWidth > 0) {
            width = indicatorWidth;
        } else {
            width = tab.getPaint().measureText(tab.getText().toString());
        }
        width = Math.min(width, tab.getWidth());
        return new float[]{center - width / 2f, center + width / 2f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0 || tabsContainer.getChildAt(currentPosition) == null) {
            return;
        }
        int height = getHeight();
        if (dividerStyle == 1) {
            paint.setColor(Color.parseColor("#e5e5e5"));
            int margin = height / 4;
            for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawRect(tab.getRight() - 1, margin, tab.getRight(), height - margin, paint);
            }
        }
        float[] bounds = indicatorBounds(currentPosition);
        if (currentOffset > 0 && currentPosition < tabCount - 1) {
            float[] next = indicatorBounds(currentPosition + 1);
            bounds[0] += (next[0] - bounds[0]) * currentOffset;
            bounds[1] += (next[1] - bounds[1]) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(bounds[0], height - indicatorHeight, bounds[1], height, paint);
    }
}
