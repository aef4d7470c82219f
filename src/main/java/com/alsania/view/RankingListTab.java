/*
 * Draws a horizontally scrolling strip of text tabs, one per ChannelGroup, and keeps it in step
 * with a ViewPager. bind stores the pager and the list, registers the inner page listener and
 * builds the tabs, so it must run before clicks or pager callbacks can do anything. Pager
 * scrolling writes currentPage and pageOffset, scrolls the strip and triggers a redraw. In that
 * redraw, onDraw slides a rounded indicator between tab centres. Page selection and tab clicks
 * both go through selectTab, which restyles only the old and new tabs.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.alsania.data.ChannelGroup;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;

public class RankingListTab extends HorizontalScrollView {

	private LinearLayout tabContainer;
	private ViewPager viewPager;
	/**
	 * Serves both as each tab's left and right padding and as the amount scrollToTab subtracts
	 * from the scroll position.
	 */
	private int tabPadding = DensityUtils.dp(17f);
	// tab点击index
	private int selectedIndex = 0;
	private Paint indicatorPaint;
	/**
	 * Written by PageListener.onPageScrolled and read by onDraw: the pager position, and
	 * pageOffset holds its fraction toward the next page, from 0 up to but not including 1.
	 */
	private int currentPage;
	private float pageOffset;
	private RectF indicatorRect;
	private int unselectedTextSize = 15;
	/**
	 * Same as unselectedTextSize, so selection changes only colour and bold; setTextSize reads
	 * these values as sp.
	 */
	private int selectedTextSize = 15;
	private int unselectedColor = getResources().getColor(R.color.ranking_list_tab_unselected_color);
	private int selectedColor = getResources().getColor(R.color.WhiteColor);
	private int indicatorWidth = DensityUtils.dp(18f);
	private int indicatorHeight = DensityUtils.dp(3f);
	// 距离底部距离
	private int bottomOffset = DensityUtils.dp(0f);
	private ArrayList<ChannelGroup> items;
	private PageListener pageListener;

	public RankingListTab(Context context) {
		this(context, null);
	}

	public RankingListTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingListTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator would never appear.
		this.setWillNotDraw(false);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tabContainer.setLayoutParams(layoutParams);
		addView(tabContainer);
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);// 设置是否抗锯齿
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(Color.WHITE);
		indicatorRect = new RectF();

		pageListener = new PageListener();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipped in the layout editor and before tabs exist, since getChildAt below would have no
		// tab to return.
		if (isInEditMode() || tabContainer.getChildCount() == 0) {
			return;
		}

		final TextView currentTab = (TextView) tabContainer.getChildAt(currentPage);
		float lineLeft;// 指示器的左边
		// Between pages, unless on the last tab, the left edge and half width are each blended by
		// pageOffset. Example: current tab left 0 width 100, next tab left 100 width 80, offset
		// 0.5, indicatorWidth 18 px gives 50 + (20 + 25) - 9 = 86.
		if (pageOffset > 0 && currentPage < tabContainer.getChildCount() - 1) {
			final View nextTab = tabContainer.getChildAt(currentPage + 1);
			final float nextTabLeft = nextTab.getLeft();
			lineLeft = pageOffset * nextTabLeft + (1f - pageOffset) * currentTab.getLeft() + (pageOffset * nextTab.getMeasuredWidth() / 2 + (1f - pageOffset) * currentTab.getMeasuredWidth() / 2) - indicatorWidth / 2;
		} else {
			lineLeft = currentTab.getLeft() + currentTab.getMeasuredWidth() / 2 - indicatorWidth / 2;
		}
		indicatorRect.left = lineLeft;
		indicatorRect.right = lineLeft + indicatorWidth;
		indicatorRect.top = getMeasuredHeight() - indicatorHeight - bottomOffset;
		indicatorRect.bottom = getMeasuredHeight() - bottomOffset;
		// 此处设置TAB选中下划线四角为圆角
		canvas.drawRoundRect(indicatorRect, indicatorHeight / 2, indicatorHeight / 2, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (tabContainer.getChildCount() <= 0) {
				return;
			}
			currentPage = position;
			pageOffset = positionOffset;
			// The fraction becomes pixels of the current tab's width, so the strip scrolls in step
			// with the pager.
			scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
			postInvalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	}

	/**
	 * Puts the tab before tabPosition at the left edge, so one earlier tab stays in view. Example:
	 * tabPosition 2, tab 1 left at 150, offset 0 and tabPadding 51 px give scrollX 99. For tab 0
	 * the base is 0 and the offset is not added.
	 */
	private void scrollToTab(int tabPosition, int positionOffset) {
		final int tabCount = tabContainer.getChildCount();
		if (tabCount == 0) {
			return;
		}
		int newScrollX = 0;
		if (tabPosition < 1) {
			newScrollX = 0;
		} else {
			final View selectedTab = tabContainer.getChildAt(tabPosition - 1);
			newScrollX = selectedTab.getLeft() + positionOffset;
		}
		//去掉padding值
		if (tabPosition > 0 || positionOffset > 0) {
			newScrollX -= tabPadding;
		}
		scrollTo(newScrollX, 0);
	}

	/**
	 * @param pager 关联viewPager
	 * @param datas 页面数据
	 */
	public void bind(ViewPager pager, ArrayList<ChannelGroup> datas) {
		this.viewPager = pager;
		this.items = datas;
		pager.addOnPageChangeListener(pageListener);
		// Rebuilding keeps the old selectedIndex, which decides which new tab is styled as
		// selected.
		buildTabs();
	}

	private void buildTabs() {
		// Clears earlier tabs so repeated builds do not stack; items must already be set and
		// non-null.
		tabContainer.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(items.get(i).getGroupName());
			tab.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.getPaint().setFakeBoldText(i == selectedIndex);
			tab.setTextColor(i == selectedIndex ? selectedColor : unselectedColor);
			tab.setTextSize(i == selectedIndex ? selectedTextSize : unselectedTextSize);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new TabClickListener(i));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.bottomMargin = bottomOffset + DensityUtils.dp(5f);// 距离底部的距离加上5,避免与动态下标重叠
			tabContainer.addView(tab, layoutParams);
		}
		postInvalidate();
	}

	/**
	 * The new index must be within the tab count, or getChildAt returns null. An old index past the
	 * tab count is skipped. The old tab is reset first, so selecting the same index leaves it selected.
	 */
	private void selectTab(int newSelectedIndex) {
		TextView lastSelectedTextView = (TextView) (tabContainer.getChildAt(selectedIndex));
		if (lastSelectedTextView != null) {
			lastSelectedTextView.setTextColor(unselectedColor);
			lastSelectedTextView.setTextSize(unselectedTextSize);
			lastSelectedTextView.getPaint().setFakeBoldText(false);
		}
		TextView newSelectedTextView = (TextView) (tabContainer.getChildAt(newSelectedIndex));
		newSelectedTextView.setTextColor(selectedColor);
		newSelectedTextView.setTextSize(selectedTextSize);
		newSelectedTextView.getPaint().setFakeBoldText(true);
		selectedIndex = newSelectedIndex;
	}

	/**
	 * Moves the pager to the index captured at build time and restyles the tab at once; bind sets
	 * viewPager before these listeners are created.
	 */
	private class TabClickListener implements OnClickListener {
		int position;

		TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(position);
			selectTab(position);
		}
	}
}
