/*
 * Shows one user's contribution rankings as swipeable tabs. onCreate reads the user id and a
 * comma-separated list of hidden rank codes into hiddenRankMap. initViews, reached through
 * BaseFragment's onCreateView, fills tabKeys and tabTitles with the ranks not hidden, splits the
 * screen width equally among the tabs and binds a ViewPager to the strip. The pager's adapter
 * creates a ContributeSingleFragment for each key. applyIndicatorColor colours the strip and
 * builds a layered background; below JELLY_BEAN_MR1 these drawables schedule their animation steps
 * on handler through drawableCallback.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.show.fragment.ContributeSingleFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.DensityUtils;
import com.alsania.view.PagerSlidingContributionStrip;

import java.util.ArrayList;
import java.util.HashMap;

/*贡献榜 Tab*/
public class ContributionRankFragments extends BaseFragment {

    private PagerSlidingContributionStrip tabStrip;
    private ViewPager viewPager;
    private BaseActivity hostActivity;
    private Context appContext;
    private ContributionPagerAdapter pagerAdapter; // 榜单Tab适配
    /**
     * tabKeys and tabTitles are parallel: the key at index i belongs to the title at index i, and
     * the adapter reads both by position.
     */
    private ArrayList<String> tabKeys = new ArrayList<>(); //榜单列表 day, week, month, total
    private ArrayList<String> tabTitles = new ArrayList<>(); //榜单类型：：日，周，月，总榜
    private int contributionId; //被查看者id
    private String hiddenRank; //需要隐藏的榜单，逗号分隔
    /**
     * Layer drawable from the previous applyIndicatorColor call, used as the starting image of the
     * next transition.
     */
    private Drawable background = null;
    private int indicatorColor = 0xffff0000;
    /**
     * Only the keys matter, and every value is null; the map stays null when hiddenRank is empty.
     */
    private HashMap<String, String> hiddenRankMap; //隐藏榜单的Map表

    public static ContributionRankFragments newInstance(int id, String hiddenRank) {
        ContributionRankFragments fragment = new ContributionRankFragments();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("hiddenRank", hiddenRank);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are parsed here, before any view exists, because createContentView uses
        // appContext and initViews uses hiddenRankMap.
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        Bundle bundle = getArguments();
        contributionId = bundle.getInt("id");
        hiddenRank = bundle.getString("hiddenRank");

        if (!TextUtils.isEmpty(hiddenRank)) {
            // For example, "1,4" puts keys "1" and "4" in the map, which hides the week and total
            // tabs and leaves day and month.
            String[] array = hiddenRank.split(",");
            if (array != null && array.length > 0) {
                hiddenRankMap = new HashMap<>();
                for (int i = 0; i < array.length; i++) {
                    hiddenRankMap.put(array[i], null);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // With handler null, any message still delivered returns at once in handleMessage.
        handler = null;
        super.onDestroy();
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(appContext).inflate(R.layout.contribtion_notifications, null);
    }

    @Override
    protected void initViews() {
        tabStrip = (PagerSlidingContributionStrip) findContentView(R.id.tab);
        viewPager = (ViewPager) findContentView(R.id.pagers);

        indicatorColor = AppConstants2.themeColor;
        tabKeys.clear();

        // Codes map to tabs as "0" day, "1" week, "2" month and "4" total; a tab is kept when the
        // map is null or its code is absent.
        if (hiddenRankMap == null || !hiddenRankMap.containsKey("0")) {
            tabKeys.add("day");
            tabTitles.add("日榜");
        }

        if (hiddenRankMap == null || !hiddenRankMap.containsKey("1")) {
            tabKeys.add("week");
            tabTitles.add("周榜");
        }

        if (hiddenRankMap == null || !hiddenRankMap.containsKey("2")) {
            tabKeys.add("month");
            tabTitles.add("月榜");
        }

        if (hiddenRankMap == null || !hiddenRankMap.containsKey("4")) {
            tabKeys.add("total");
            tabTitles.add("总榜");
        }

        // For example, a 1080 px screen with three visible tabs gives each tab 360 px; with every
        // tab hidden no width is set.
        if (tabTitles != null && tabTitles.size() > 0) {
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int tabWidth = width / tabTitles.size();
            tabStrip.setTabWidth(tabWidth);
        }
        tabStrip.setTextSize(DensityUtils.dp2px(14));
        tabStrip.setIndicatorWidth(DensityUtils.dp2px(60));
        // Child fragment manager, because the pages are nested inside this fragment.
        pagerAdapter = new ContributionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts a 4 dp gap between pages to pixels for the current screen density.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
        applyIndicatorColor(indicatorColor);
        tabStrip.setCurrentPosition(0);
    }

    /**
     * Page count and titles come from tabTitles; each page is built from the key at the same index
     * and the viewed user's id.
     */
    public class ContributionPagerAdapter extends FragmentPagerAdapter {

        public ContributionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ContributeSingleFragment.newInstance(tabKeys.get(position),
                    contributionId);
        }
    }

    /**
     * On HONEYCOMB and later it stacks a solid colour under actionbar_bottom. The first call only
     * keeps that layer; later calls build a transition from the previous background to the new
     * layer and run it for 200 ms. The colour is recorded on every platform version.
     */
    @SuppressLint("NewApi")
    private void applyIndicatorColor(int indicatorColor) {
        tabStrip.setIndicatorColor(indicatorColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ColorDrawable cd = new ColorDrawable(indicatorColor);
            Drawable onebackgroud = getResources().getDrawable(R.drawable.actionbar_bottom);
            Drawable[] arrayDrawable = new Drawable[]{cd, onebackgroud};
            LayerDrawable ld = new LayerDrawable(arrayDrawable);
            if (background == null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ld.setCallback(drawableCallback);
                }
            } else {
                Drawable[] arrayDrawable2 = new Drawable[]{background, ld};
                TransitionDrawable td = new TransitionDrawable(arrayDrawable2);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    td.setCallback(drawableCallback);
                }
                td.startTransition(200);
            }
            background = ld;
        }
        this.indicatorColor = indicatorColor;
    }

    /**
     * Serves as the scheduler for drawableCallback's runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            int what = msg.what;
        }
    };

    /**
     * Routes drawable animation steps to handler: scheduling posts the runnable at the requested
     * time and unscheduling removes it, while invalidation is ignored.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    /**
     * Nothing loads at this level; each rank page is its own fragment created by the adapter.
     */
    @Override
    public void loadData() {
    }

}
