/*
 * Supplies pageCount ViewPager pages, each a new eight-column GridView whose EmojiGridAdapter
 * shows a slice of EmojiCache.staticUrls. Pages are added to the container in instantiateItem and
 * removed in destroyItem, and the page view itself serves as the key object.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.adapter.EmojiGridAdapter;
import com.alsania.ui.emoji.EmojiCache;
import com.alsania.ui.view.EmojiView;

public class EmojiPagerAdapter extends PagerAdapter {
    private int pageCount;
    private Context context;
    private EmojiView.EmojiClickListener listener;

    public EmojiPagerAdapter(Context context, int pageCount, EmojiView.EmojiClickListener listener){
        this.context = context;
        this.listener = listener;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = new GridView(context);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setNumColumns(8);
        int bound = pageCount -1;
        // Each page holds 24 entries, three rows of eight, and the last page ends at the list
        // size. With 60 entries and pageCount 3, for example, page 2 covers 48 to 60.
        int start = position * 24;
        int end = position == bound ? EmojiCache.staticUrls.size() : (position + 1) * 24;
        gridView.setAdapter(new EmojiGridAdapter(context, start, end, listener));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so pages are always built fresh in instantiateItem.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
