/*
 * Splits a gift list into ViewPager pages of 8 cells, in rows of 4, and keeps one selection across
 * all pages. The constructor clears every gift's state. instantiateItem builds a page of
 * GiftItemView cells and registers them in cells, and destroyItem unregisters the cells of a
 * removed page. A tap on a cell calls select(), which writes the choice into the GiftBean states,
 * redraws each live cell and then calls the listener.
 */
package com.alsania.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.show.bean.GiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊礼物面板的分页，每页两行、每行 4 个礼物格子。选中一个礼物时其他礼物（含其他页）都取消选中，
 * 再通知 GiftSelectListener。"背包"分类的礼物带剩余数量。
 */
public class GiftPagerAdapter extends PagerAdapter {
    private static final int COLUMNS = 4;
    /**
     * Two rows of COLUMNS; getCount and instantiateItem both page by this size.
     */
    private static final int PAGE_SIZE = 8;
    private static final String BAG_CATEGORY = "背包";

    private Context context;
    private List<GiftBean> gifts;
    private String category;
    private GiftItemView.GiftSelectListener listener;
    /** Cells of the pages currently built, redrawn when the selection changes. */
    private List<GiftItemView> cells = new ArrayList<>();

    public GiftPagerAdapter(Context context, ArrayList<GiftBean> gifts, String category, GiftItemView.GiftSelectListener listener) {
        this.context = context;
        this.gifts = gifts;
        this.category = category;
        this.listener = listener;
        // Resets the selection so no gift starts highlighted; this changes the caller's GiftBean
        // objects themselves.
        for (GiftBean gift : gifts) {
            gift.setState(0);
        }
    }

    @Override
    public int getCount() {
        // Ceiling division: 9 gifts give (9 + 7) / 8 = 2 pages, 8 gifts give 1, and none give 0.
        return (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        int start = position * PAGE_SIZE;
        // With 10 gifts, page 1 covers indices 8 and 9, and its other six slots get empty views.
        int end = Math.min(start + PAGE_SIZE, gifts.size());
        LinearLayout row = null;
        // Runs over all PAGE_SIZE slots, not only up to end, so every page has two full rows.
        for (int i = start; i < start + PAGE_SIZE; i++) {
            // Starts a new row at slots 0 and 4, so row is always set before the first cell is
            // added.
            if ((i - start) % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Zero width with weight 1 shares each row's width equally among its four slots.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (i >= end) {
                // Empty slots keep the last row's cells the same width.
                row.addView(new View(context), cellParams);
                continue;
            }
            final GiftBean gift = gifts.get(i);
            final GiftItemView cell = new GiftItemView(context);
            // Only the bag category shows a remaining count; other categories pass 0, which hides
            // it.
            cell.setGift(gift, BAG_CATEGORY.equals(category) ? gift.getGiftNum() : 0);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(gift);
                }
            });
            // Registered so that a selection made on one page also redraws the highlight on the
            // other built pages.
            cells.add(cell);
            row.addView(cell, cellParams);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        // Walks backwards so that removing an entry does not skip the next one.
        for (int i = cells.size() - 1; i >= 0; i--) {
            if (isInside(cells.get(i), page)) {
                cells.remove(i);
            }
        }
        container.removeView(page);
    }

    private boolean isInside(View view, View page) {
        // Climbs through parent views until the chain leaves View, because each cell sits inside a
        // row inside the page.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == page) {
                return true;
            }
        }
        return false;
    }

    private void select(GiftBean selected) {
        for (GiftBean gift : gifts) {
            // Compares by identity, so exactly the tapped gift gets state 1.
            gift.setState(gift == selected ? 1 : 0);
        }
        for (GiftItemView cell : cells) {
            cell.refreshState();
        }
        if (listener != null) {
            // The bag count is reported only for the bag category, matching what the cell shows.
            int packCount = BAG_CATEGORY.equals(category) ? selected.getGiftNum() : 0;
            // getId() must hold decimal integer text, or parseInt throws NumberFormatException.
            listener.onGiftSelected(Integer.parseInt(selected.getId()), packCount, category, selected.getName(),
                    selected.getNote(), selected.getPic_url());
        }
    }
}
