/*
 * Shows one PK ranking category as a tab strip over a pager with one list page per sub-board. The
 * category and sub-boards come in through newInstance arguments. The pager is built in initViews
 * only when there is at least one sub-board. Its adapter reads the fragment's subBoards for
 * titles, page count and pages.
 */
package com.alsania.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.data.ChannelItem;
import com.alsania.show.fragment.PkRankListFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.view.RankingListSubTab;

import java.util.ArrayList;

public class PkRankFragments extends BaseFragment {

    private RankingListSubTab tabStrip;
    private ViewPager pager;
    private PkRankPagerAdapter pagerAdapter;
    private Context context;
    private BaseActivity activity;
    private int category = -1;
    private ArrayList<ChannelItem> subBoards;

    public static PkRankFragments newInstance(int category, ArrayList<ChannelItem> subBoards) {
        PkRankFragments f = new PkRankFragments();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putSerializable("subBoards", subBoards);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and arguments are read before super.onCreate, so they are already set when
        // the base class runs its own onCreate.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();

        Bundle bundle = getArguments();
        this.category = bundle.getInt("category");
        // Deserialized from the argument bundle; if null or empty, initViews leaves the pager
        // without an adapter.
        this.subBoards = (ArrayList<ChannelItem>) bundle.getSerializable("subBoards");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.follow_notifications, null);
    }

    @Override
    protected void initViews() {
        tabStrip = (RankingListSubTab) findContentView(R.id.tab);
        pager = (ViewPager) findContentView(R.id.pagers);
        if (subBoards != null && subBoards.size() > 0) {
            setupPager();
        }
    }

    private void setupPager() {
        pagerAdapter = new PkRankPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip.setUpPager(pager);
    }

    @Override
    public void loadData() {

    }

    public class PkRankPagerAdapter extends FragmentPagerAdapter {

        public PkRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the sub-board names, in the same order as the pages.
            return subBoards.get(position).getItemName();
        }

        @Override
        public int getCount() {
            return subBoards.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its sub-board's item id; FragmentPagerAdapter calls this only when it
            // holds no page for that position yet.
            return PkRankListFragment.newInstance(subBoards.get(position).getItemId());
        }
    }
}
