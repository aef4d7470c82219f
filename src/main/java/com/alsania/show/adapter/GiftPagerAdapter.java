/*
 * Pages gifts eight at a time into grids for either an input fragment or a chat activity. The
 * constructor used decides which host is passed to every page's grid adapter. Slicing happens once
 * in init, which also sets every gift's state to 0. The adapters of live pages are tracked, so
 * resetGiftStates can clear all gift states and redraw each instantiated grid.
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
import com.alsania.show.bean.GiftBean;
import com.alsania.show.fragment.InputFragment;
import com.alsania.ui.notificationbox.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {
    /**
     * Only one of these two hosts is set, depending on the constructor used.
     */
    private InputFragment inputFragment;
    private ChatActivity chatActivity;
    /**
     * The caller's list: states are written straight onto its elements, and the page slices are
     * subList views of it.
     */
    private ArrayList<GiftBean> gifts;
    private LayoutInflater inflater;
    private int pageCount;
    private HashMap<Integer, List<GiftBean>> pagesByIndex = new HashMap<>();
    private String sourceTag;
    private Context context;

    private List<GiftGridAdapter> gridAdapters = new ArrayList<>(); // 页面适配器

    public GiftPagerAdapter(Context context, ArrayList<GiftBean> gifts, String sourceTag, InputFragment inputFragment) {
        this.inputFragment = inputFragment;
        init(context, gifts, sourceTag);
    }

    public GiftPagerAdapter(Context context, ArrayList<GiftBean> gifts, String sourceTag, ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
        init(context, gifts, sourceTag);
    }

    private void init(Context context, ArrayList<GiftBean> gifts, String sourceTag) {
        this.sourceTag = sourceTag;
        this.gifts = gifts;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rounds up, so 17 gifts give 3 pages, sliced [0,8), [8,16) and [16,17); no gifts give no
        // pages.
        if (this.gifts.size() % 8 == 0)
            pageCount = this.gifts.size() / 8;
        else
            pageCount = this.gifts.size() / 8 + 1;

        for (int i = 0; i < pageCount; i++) {

            int indexEnd = (i + 1) * 8;
            if (i == pageCount - 1)
                indexEnd = this.gifts.size();

            List<GiftBean> stringList = this.gifts.subList(i * 8, indexEnd);
            pagesByIndex.put(i, stringList);
        }
        // Starts every gift at state 0 before any page is shown.
        for (GiftBean itemFavorite : this.gifts) {
            itemFavorite.setState(0);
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
        GridView gv = (GridView) inflater.inflate(R.layout.show_gift_grid,
                null);
        List<GiftBean> bean = pagesByIndex.get(position);
        GiftGridAdapter adapter = null;
        if (inputFragment != null) {
            adapter = new GiftGridAdapter(bean, sourceTag,
                    context, inputFragment, gv);
        } else if (chatActivity != null) {
            adapter = new GiftGridAdapter(bean, sourceTag,
                    context, chatActivity, gv);
        }
        gv.setAdapter(adapter);
        // Adapters of the pages currently instantiated are kept here, so resetGiftStates
        // notifies every live page.
        gridAdapters.add(adapter);
        // Gives the grid adapter a reference back to this pager.
        adapter.setPagerAdapter(this);
        container.addView(gv);
        return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The grid's adapter is read from the view, so the matching entry leaves the live list
        // when its page is destroyed.
        gridAdapters.remove(((GridView) view).getAdapter());
        container.removeView(view);
    }

    /**
     * Sets state 0 on every gift, not only those on visible pages, then redraws only the pages
     * that are currently instantiated.
     */
    public void resetGiftStates(){
        for (GiftBean itemFavorite : this.gifts) {
            itemFavorite.setState(0);
        }
        for (GiftGridAdapter adapter : gridAdapters){
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public Parcelable saveState() {
        return null;
    }

}
