package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 海报轮播。多于一张时页数近乎无限，第 n 页显示 views[n % size]，
 * 所以调用方把起始页设为 size 的整数倍（如 size * 500）。只有一张时不循环。
 */
public class PosterPagerAdapter extends PagerAdapter {
    private List<View> views;

    public PosterPagerAdapter(Context context, List<View> views) {
        this(views);
    }

    public PosterPagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * Call after the caller's view list changed; every page is rebuilt.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (views == null || views.isEmpty()) {
            return 0;
        }
        return views.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        // With few posters the same view can be asked for again before its old page was
        // destroyed; it is moved to the new page.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The view may already serve a newer page at another position; leave it there.
        if (view.getParent() == container && !isInUse(container, position, view)) {
            container.removeView(view);
        }
    }

    private boolean isInUse(ViewGroup container, int position, View view) {
        int size = views.size();
        if (size <= 1 || !(container instanceof ViewPager)) {
            return false;
        }
        int current = ((ViewPager) container).getCurrentItem();
        // Pages within one step of the current page are kept by the pager.
        for (int p = current - 1; p <= current + 1; p++) {
            if (p != position && p >= 0 && views.get(p % size) == view) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
