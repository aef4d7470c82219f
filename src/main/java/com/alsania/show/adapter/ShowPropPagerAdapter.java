/*
 * Pages props eight to a grid for the clothing prop dialog, which each page's PropGridAdapter
 * receives as its listener. Pages are sliced once in the constructor from the list given. Each
 * grid is created when the pager asks for its position and removed when that page is destroyed.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.mifeng.ui.R;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.view.ClothPropDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PagerAdapter 用于道具列表
 */
public class ShowPropPagerAdapter extends PagerAdapter {
    private ClothPropDialog listener;
    private ArrayList<ShowProp> props;
    private LayoutInflater inflater;
    private int pageCount;
    /**
     * Slices are subList views over props, so adding or removing props later invalidates them.
     */
    private HashMap<Integer, List<ShowProp>> pagesByIndex = new HashMap<>();
    private Context context;

    public ShowPropPagerAdapter(Context context, ArrayList<ShowProp> props, ClothPropDialog listener) {
        this.props = props;
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 20 props give 20 % 8 = 4, so the count is 20 / 8 + 1 = 3 pages.
        if (this.props.size() % 8 == 0)
            pageCount = this.props.size() / 8;
        else
            pageCount = this.props.size() / 8 + 1;

        for (int i = 0; i < pageCount; i++) {

            int indexEnd = (i + 1) * 8;
            // The last slice stops at the list size, so 20 props end with the slice [16,20).
            if (i == pageCount - 1)
                indexEnd = this.props.size();

            List<ShowProp> stringList = this.props.subList(i * 8, indexEnd);
            pagesByIndex.put(i, stringList);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page is the grid view itself.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gv = (GridView) inflater.inflate(R.layout.show_gift_grid,
                null);
        gv.setAdapter(new PropGridAdapter(pagesByIndex.get(position), context, listener));
        container.addView(gv);
        return gv;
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
