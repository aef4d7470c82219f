/*
 * Builds a row of equal-width text tabs from a ViewPager adapter's titles and moves an indicator
 * under them as the pager scrolls. setUpPager must run before anything else works. It creates the
 * tabs, measures each title and registers the page listener. Once the container has been laid out,
 * it sizes the indicator to one tab's width. During scrolling, PageChangeListener shifts the
 * indicator's left margin and passes it the titles it overlaps, with x offsets relative to its own
 * left edge.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:榜单二级类目选项TAB，自定义实现ViewPager指示器动画
 */
public class RankingListSubTab  extends RelativeLayout {

    private RankingListCategoryTabIndicator indicator;//指示器
    private LinearLayout tabContainer;//存放各个tab
    private List<String> titles;
    /**
     * Title text widths in pixels, measured at the tabs' 14dp size and kept in the same order as
     * titles.
     */
    private ArrayList<Integer> titleWidths = new ArrayList<>();
    ViewPager pager;
    PageChangeListener pageListener;
    int currentIndex = 0;
    /**
     * One tab's width in pixels; it stays 0 until the posted runnable has run.
     */
    int indicatorWidth = 0;

    public RankingListSubTab(Context context) {
        this(context, null);
    }

    public RankingListSubTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListSubTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.anchor_selector_tab, this);
        pageListener = new PageChangeListener();
        indicator = (RankingListCategoryTabIndicator)findViewById(R.id.v_foreground);
        tabContainer = (LinearLayout)findViewById(R.id.ll_tab_container);
    }


    /**
     * Requires an adapter on the pager and a non-null title for every page. The posted runnable
     * reads titles.get(0), so the adapter also needs at least one page.
     */
    public void setUpPager(ViewPager pager){
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        titles = new ArrayList<>();
        Paint paint = new Paint();
        // Uses the same 14dp size as the tabs, so the measured widths correspond to the drawn
        // titles.
        paint.setTextSize(DensityUtils.dpToPx(14.0F));
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
            titleWidths.add((int)paint.measureText(titles.get(i)));
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i).toString());
            // Width MATCH_PARENT with weight 1 gives every tab an equal share of the container.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            tab.setLayoutParams(lp);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            tab.setTextColor(Color.WHITE);
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the tab's position. The pager scrolls smoothly, and its page
                    // listener then moves the indicator.
                    int index = (int) v.getTag();
                    currentIndex = index;
                    RankingListSubTab.this.pager.setCurrentItem(index, true);
                }
            });
            tabContainer.addView(tab);
        }
        pager.addOnPageChangeListener(pageListener);
        // Posted so it runs after layout, when the container's measured width is known.
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                float containerWidth = tabContainer.getMeasuredWidth() * 1.0f;
                LayoutParams tmp = (LayoutParams)indicator.getLayoutParams();
                // For example, a 900px container with 3 tabs gives a 300px indicator, and a first
                // title 100px wide is placed at (300 - 100) / 2 = 100, centring it.
                indicatorWidth = (int)(containerWidth / count);
                tmp.width = indicatorWidth;
                indicator.setLayoutParams(tmp);
                indicator.setLabels(titles.get(0), "", (indicatorWidth - titleWidths.get(0)) / 2, 0);
            }
        });
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position plus positionOffset is how many tabs the pager has moved. With a 300px
            // indicator, position 0 and offset 0.5 put the indicator at 150px.
            float movedRatio = position + positionOffset;
            float leftMargin = indicatorWidth * movedRatio;
            LayoutParams tmp = (LayoutParams)indicator.getLayoutParams();
            tmp.leftMargin = (int)leftMargin;
            indicator.setLayoutParams(tmp);

            String leftTitle = titles.get(position);
            int leftWidth = titleWidths.get(position);
            int margin = (tabContainer.getWidth()/titles.size() - leftWidth) / 2;
            // A title's x in the container is its tab start plus its centring margin; subtracting
            // leftMargin makes it relative to the indicator. Continuing the example with 100px
            // titles, the left title lands at 0 + 100 - 150 = -50 and the right one at 300 + 100 -
            // 150 = 250.
            int leftLabelX = (int) (position * indicatorWidth + margin - leftMargin);
            String rightTitle = "";
            int rightLabelX = 0;
            // On the last page there is no next title, so an empty label at x 0 is passed.
            if(position < titles.size() - 1){
                rightTitle = titles.get(position + 1);
                int rightWidth = titleWidths.get(position + 1);
                int rightMargin = (tabContainer.getWidth()/titles.size() - rightWidth) / 2;
                rightLabelX = (int) ((position + 1) * indicatorWidth + rightMargin - leftMargin);
            }
            indicator.setLabels(leftTitle, rightTitle, leftLabelX, rightLabelX);
        }

        @Override
        public void onPageSelected(int position) {
            // Also set on tab click; this keeps currentIndex on the page reached by swiping.
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
