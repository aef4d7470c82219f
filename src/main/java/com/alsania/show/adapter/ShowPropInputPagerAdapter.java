/*
 * Pages props eight to a grid for the input panel and hands each page's grid adapter the input
 * fragment. Slicing is done once in the constructor, so the page count stays fixed from then on.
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
import com.alsania.show.fragment.InputFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowPropInputPagerAdapter extends PagerAdapter {
    private InputFragment inputFragment;
    /**
     * Backing list; the page slices are subList views of it, so it must keep its size while the
     * adapter is in use.
     */
    private ArrayList<ShowProp> props;
    private LayoutInflater inflater;
    private int pageCount;
    private HashMap<Integer, List<ShowProp>> pagesByIndex = new HashMap<>();
    private Context context;

    public ShowPropInputPagerAdapter(Context context, ArrayList<ShowProp> props, InputFragment inputFragment) {
        this.props = props;
        this.context = context;
        this.inputFragment = inputFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ceiling division by 8: 8 props give 1 page, 9 give 2, and 0 give none.
        if (this.props.size() % 8 == 0)
            pageCount = this.props.size() / 8;
        else
            pageCount = this.props.size() / 8 + 1;
        for (int i = 0; i < pageCount; i++) {
            int indexEnd = (i + 1) * 8;
            // The last slice runs to the end of the list, for example [8,9) for 9 props.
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
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the gift grid layout to show props.
        GridView gv = (GridView) inflater.inflate(R.layout.show_gift_grid, null);
        gv.setAdapter(new PropInputGridAdapter(pagesByIndex.get(position), context, inputFragment));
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
