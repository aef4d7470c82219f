/*
 * A horizontally scrolling tab strip tied to a ViewPager: setViewPager stores the pages' RoomTags,
 * builds one TextView per tag and listens to the pager. Page scroll callbacks update
 * currentPosition and positionOffset, scroll the strip so the previous tab sits near the left
 * edge, and request a redraw. onDraw then places a small bitmap indicator between the current tab
 * and the next one, in proportion to the offset. Selection styling (colour, size, bold) is tracked
 * separately in selectedIndex and changes on page selection or tab clicks. setViewPager must run
 * before setCurrentTab or any page event.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.data.RoomTag;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;

public class PagerSlidTab extends HorizontalScrollView {

    /**
     * Horizontal padding of each tab, also subtracted in scrollToTab so the leading tab is not
     * flush with the edge.
     */
    private int defaultTextPadding;
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private PageChangeListener pageListener;
    /**
     * Drives text styling only; currentPosition and positionOffset below drive the indicator and
     * change continuously during a swipe.
     */
    private int selectedIndex = 0; // 记录选择
    private int textSize = 15; // 非选择项字体大小
    private int selectTextSize = 15; // 选中项字体大小
    private int textColor = getResources().getColor(R.color.WhiteColor); //非选择项文字颜色
    private int selectTextColor = getResources().getColor(R.color.WhiteColor); //选中项文字颜色
    private Paint paint;

    private ArrayList<RoomTag> tabs;
    private int indicatorWidth;
    /**
     * Both indicator bitmaps are decoded once in initPaint; isWhite picks which one onDraw uses.
     */
    private Bitmap redLine;
    private Bitmap whiteLine;
    private RectF indicatorRect;
    private int indicatorHeight = 0;
    private int indicatorBottomOffset;
    private int currentPosition;
    private float positionOffset;
    private boolean isWhite = true;

    public PagerSlidTab(Context context) {
        this(context, null);
    }

    public PagerSlidTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultTextPadding = DensityUtils.dp2px(getContext(), 15f);
        indicatorWidth = DensityUtils.dp2px(getContext(), 18f);
        indicatorHeight = DensityUtils.dp2px(getContext(), 3f);
        indicatorBottomOffset = DensityUtils.dp2px(getContext(), 3f);
        // Fill viewport stretches the container to the full width when the tabs are narrower than
        // the strip.
        setFillViewport(true);
        // ViewGroups skip onDraw by default, and the indicator is drawn there, so drawing must be
        // enabled.
        setWillNotDraw(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        initContainer(context);
        initPaint();
        // Created once here so setViewPager registers this one listener instance.
        pageListener = new PageChangeListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or before any tabs exist.
        if (!isInEditMode() && tabContainer.getChildCount() != 0) {
            TextView currentTab = (TextView) tabContainer.getChildAt(currentPosition);

            float lineLeft;
            // Between tabs, the indicator's left edge and centre are both blended by the offset,
            // so its centre slides from the current tab's centre to the next tab's centre. For
            // example, current tab at left 0 and width 100, next tab at left 100 and width 200,
            // offset 0.5 and indicator 18 px give a centre part of 75. lineLeft is then 0.5*100 +
            // 75 - 9 = 116, a centre of 125, midway between 50 and 200.
            if (positionOffset > 0 && currentPosition < tabContainer.getChildCount() - 1) {
                View nextTab = tabContainer.getChildAt(currentPosition + 1);
                float nextTabLeft = nextTab.getLeft();
                float indicatorCenter = (positionOffset * nextTab.getMeasuredWidth() / 2) + (1 - positionOffset) * currentTab.getMeasuredWidth() / 2;
                lineLeft = positionOffset * nextTabLeft + (1 - positionOffset) * currentTab.getLeft() + indicatorCenter - indicatorWidth / 2;
            } else {
                // At rest, or on the last tab, the indicator is centred under the current tab;
                // indicatorWidth / 2 uses integer division.
                lineLeft = currentTab.getLeft() + currentTab.getMeasuredWidth() / 2 - indicatorWidth / 2;
            }

            // 更新indicator
            indicatorRect.left = lineLeft;
            indicatorRect.right = lineLeft + indicatorWidth;
            // The rect sits indicatorBottomOffset above the bottom edge and is indicatorHeight
            // tall; the whole bitmap is scaled into it, with paint alpha set by setIndicatorStyle.
            indicatorRect.top = getMeasuredHeight() - indicatorHeight - indicatorBottomOffset;
            indicatorRect.bottom = getMeasuredHeight() - indicatorBottomOffset;

            if (isWhite) {
                canvas.drawBitmap(whiteLine, null, indicatorRect, paint);
            } else {
                canvas.drawBitmap(redLine, null, indicatorRect, paint);
            }
        }

    }

    /**
     * @param position 选中的标签索引
     * @param offset   标签选定时的位置偏移量
     */
    private void scrollToTab(int position, int offset) {
        if (tabContainer.getChildCount() == 0) {
            return;
        }
        int scrollX;
        // Scrolls so the tab before the selected one starts at the left edge, shifted by the swipe
        // offset and pulled back by the padding. For example, position 3 with tab 2 at left 300,
        // offset 40 and padding 45 scrolls to 295. Position 0 starts from 0 and ignores the
        // offset.
        if (position < 1) {
            scrollX = 0;
        } else {
            scrollX = tabContainer.getChildAt(position - 1).getLeft() + offset;
        }
        // The padding is left out only at rest on the first tab, where scrollX stays 0.
        if (position > 0 || offset > 0) {
            scrollX -= defaultTextPadding;
        }
        scrollTo(scrollX, 0);
    }

    /**
     * 画红线对象初始化
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); //抗锯齿
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtils.dp2px(getContext(), 20f));

        //红色底部小横条图片
        redLine = BitmapFactory.decodeResource(getResources(), R.drawable.hall_tab_red_bottom_line);
        whiteLine = BitmapFactory.decodeResource(getResources(), R.drawable.hall_tab_white_bottom_line);
        indicatorRect = new RectF();
    }

    /**
     * 装载容器初始化
     */
    private void initContainer(Context context) {
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params_wc = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(params_wc);
        // The LinearLayout is the scroll view's single child and holds every tab.
        addView(tabContainer);
    }

    /**
     * 设置Viewpager，装配数据
     *
     * @param pager
     * @param tabs
     */
    public void setViewPager(ViewPager pager, ArrayList<RoomTag> tabs) {
        this.viewPager = pager;
        this.tabs = tabs;
        // The listener is added rather than set, so the pager can keep other listeners.
        pager.addOnPageChangeListener(pageListener);
        populateTabs();
    }

    private void populateTabs() {
        tabContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView textView = new TextView(getContext());
            RoomTag bean = tabs.get(i);
            textView.setText(bean.getName());
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            textView.setSingleLine();
            textView.setFocusable(true);
            // Initial styling follows selectedIndex, so after a rebuild the previously selected
            // index is styled as selected again.
            textView.getPaint().setFakeBoldText(i == selectedIndex);
            textView.setTextColor(i == selectedIndex ? selectTextColor : textColor);
            // TextView.setTextSize(float) takes scaled pixels, so 15 means 15sp.
            textView.setTextSize(i == selectedIndex ? selectTextSize : textSize);
            textView.setPadding(defaultTextPadding, 0, defaultTextPadding, 0);
            textView.setOnClickListener(new TabClickListener(i));
            LinearLayout.LayoutParams params_wm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The bottom margin keeps the text clear of the indicator, plus a 2dp gap.
            params_wm.bottomMargin = indicatorHeight + indicatorBottomOffset + DensityUtils.dp2px(getContext(), 2f);
            tabContainer.addView(textView, params_wm);
        }
        // Redraws so onDraw places the indicator against the new tabs.
        postInvalidate();
    }

    /**
     * 更新被选中标签
     *
     * @param position 被选中标签下标
     */
    private void updateSelection(int position) {
        // Restyles the previously selected tab before the new one, so only one tab looks selected;
        // both indices must be existing children.
        TextView valueBeforeTextView = (TextView) tabContainer.getChildAt(selectedIndex);
        valueBeforeTextView.setTextColor(textColor);
        valueBeforeTextView.setTextSize(textSize);
        valueBeforeTextView.getPaint().setFakeBoldText(false);
        TextView valueAfterTextView = (TextView) tabContainer.getChildAt(position);
        valueAfterTextView.setTextColor(selectTextColor);
        valueAfterTextView.setTextSize(selectTextSize);
        valueAfterTextView.getPaint().setFakeBoldText(true);
        selectedIndex = position;
    }

    /**
     * 设置第一个标签的默认填充
     *
     * @param defaultTextPadding
     */
    public void setDefaultTextPadding(int defaultTextPadding) {
        // Applies only to tabs built afterwards and to later scrollToTab calls.
        this.defaultTextPadding = defaultTextPadding;
    }

    /**
     * 设置非被选中的内容的文字颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Unselected tabs are recoloured at once; the selected one keeps selectTextColor.
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i != selectedIndex) {
                ((TextView) tabContainer.getChildAt(i)).setTextColor(textColor);
            }
        }
    }

    /**
     * 设置非选中的内容的字体大小
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        // Only stored; existing tabs pick it up when they are deselected or rebuilt.
        this.textSize = textSize;
    }

    /**
     * 设置选中的内容的文字颜色
     *
     * @param selectTextColor
     */
    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only the selected tab changes; the others keep textColor.
            if (i == selectedIndex) {
                ((TextView) tabContainer.getChildAt(i)).setTextColor(selectTextColor);
            }
        }
    }

    /**
     * 选中的字体设置
     *
     * @param color
     * @param textSize
     */
    public void setSelectTextStyle(int color, int textSize) {
        this.selectTextColor = color;
        this.selectTextSize = textSize;
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == selectedIndex) {
                TextView valueAfterTextView = (TextView) tabContainer.getChildAt(i);
                valueAfterTextView.setTextColor(color);
                valueAfterTextView.setTextSize(textSize);
            }
        }
    }

    public void setIndicatorStyle(boolean isWhite, float alpha) {
        this.isWhite = isWhite;
        // alpha runs from 0 to 1; for example, 0.5 gives paint alpha 127.
        paint.setAlpha((int) (alpha * 255));
        postInvalidate();
    }

    public void setCurrentTab(int index) {
        // setCurrentItem can also fire onPageSelected, so updateSelection may run twice for one
        // index; the second run restyles the same tab with the same values.
        viewPager.setCurrentItem(index);
        updateSelection(index);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores pager movement until tabs exist.
            if (tabContainer.getChildCount() <= 0) {
                return;
            }
            currentPosition = position;
            PagerSlidTab.this.positionOffset = positionOffset;
            // The pixel offset is the swipe fraction of the current tab's width; for example, 0.25
            // on a 120 px tab gives 30.
            scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
            PagerSlidTab.this.postInvalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Text styling changes only when a page is selected, not during the swipe itself.
            updateSelection(position);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        /**
         * Tab position captured when populateTabs built the tab.
         */
        int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            setCurrentTab(index);
        }
    }
}
