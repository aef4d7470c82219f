/*
 * Pages gift-box items twelve at a time, each page a four-column RecyclerView grid, so a full page
 * is three rows. The item list is copied and sliced once at construction. Each page gets its own
 * BoxAdapter carrying the shared click listener.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.mifeng.ui.R;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PagerAdapter 用于礼盒的礼物列表, 每页12个
 */

public class BoxPagerAdapter extends PagerAdapter {
    /**
     * Passed unchanged to every page's BoxAdapter and called with a box item.
     */
    public interface OnBoxItemClickListener {
        void onBoxItemClick(BoxItemBean item);
    }

    private OnBoxItemClickListener listener;

    /**
     * This adapter's own copy of the items; the page slices are views into this list.
     */
    private List<BoxItemBean> items = new ArrayList<>();
    private HashMap<Integer, List<BoxItemBean>> pagesByIndex = new HashMap<>();
    private int pageCount;
    private final static int ITEMS_PER_PAGE = 12;
    private Context context;

    public BoxPagerAdapter(AudioShowActivity showActivity, List<BoxItemBean> items, OnBoxItemClickListener listener) {
        this.context = showActivity;
        this.listener = listener;
        setItems(items);
    }

    private void setItems(List<BoxItemBean> items) {
        this.items.clear();
        // A null list is treated as empty, which yields zero pages.
        if (items != null) {
            this.items.addAll(items);
        }
        // Ceiling division: 25 items give (25 + 11) / 12 = 3 pages, and the last page holds only
        // item 24.
        pageCount = (this.items.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
        pagesByIndex.clear();
        for (int i = 0; i < pageCount; i++) {
            // Every page except the last spans exactly twelve items.
            int indexEnd = (i + 1) * ITEMS_PER_PAGE;
            if (i == pageCount - 1) {
                indexEnd = this.items.size();
            }
            List<BoxItemBean> subList = this.items.subList(i * ITEMS_PER_PAGE, indexEnd);
            pagesByIndex.put(i, subList);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new GridLayoutManager(context, 4));
        int space1 = DensityUtils.dp2px(12);
        int space2 = DensityUtils.dp2px(10);
        // Turns off the over-scroll effect at the grid edges.
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setAdapter(new BoxAdapter(R.layout.chestbox_item, pagesByIndex.get(position), context, listener));
        container.addView(rv);
        return rv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
