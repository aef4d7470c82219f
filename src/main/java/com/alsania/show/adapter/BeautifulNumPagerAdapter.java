/*
 * Splits a list of special-number props into pages of six and shows each page as a grid inside a
 * view pager. Pages are computed once in the constructor. Each instantiated grid gets its own grid
 * adapter, with the dialog as its listener.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.mifeng.ui.R;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.view.PropNumberDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PagerAdapter 用于靓号道具列表, 每页6个
 */
public class BeautifulNumPagerAdapter extends PagerAdapter {
    private PropNumberDialog listener;
    private LayoutInflater inflater;
    private int pageCount;
    /**
     * Maps a page index to its slice of props. Slices are subList views backed by the list passed
     * in, so that list must not be resized afterwards.
     */
    private HashMap<Integer, List<ShowProp>> pagesByIndex = new HashMap<>();
    private Context context;

    public BeautifulNumPagerAdapter(Context context, ArrayList<ShowProp> props, PropNumberDialog listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rounds up, so 13 props give 3 pages, and an empty list gives 0 pages and no grids.
        if (props.size() % 6 == 0) {
            pageCount = props.size() / 6;
        } else {
            pageCount = props.size() / 6 + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            int indexEnd = (i + 1) * 6;
            // The last page ends at the list size, so 13 props give the slices [0,6), [6,12) and
            // [12,13).
            if (i == pageCount - 1) {
                indexEnd = props.size();
            }
            List<ShowProp> stringList = props.subList(i * 6, indexEnd);
            pagesByIndex.put(i, stringList);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the grid view itself, so an identity check is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gv = (GridView) inflater.inflate(R.layout.item_beautifulnum_girdview, null);
        // A transparent selector hides the default highlight on tapped cells.
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setAdapter(new BeautifulNumGridAdapter( listener,context, pagesByIndex.get(position)));
        container.addView(gv);
        return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }
}
