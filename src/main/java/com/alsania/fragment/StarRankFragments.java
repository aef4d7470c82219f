/*
 * Hosts a tabbed ViewPager of ranking lists, one page per sub-board passed to newInstance. The
 * category and the sub-board list travel in the fragment arguments and are read back in onCreate.
 * Each page is a UserRankListFragment built for the category and that board's item id, titled with
 * the board's name.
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
import com.alsania.ui.BaseActivity;
import com.alsania.view.RankingListSubTab;

import java.util.ArrayList;

/**
 * 明星排行榜
 */
public class StarRankFragments extends BaseFragment {

	private BaseActivity activity;
	private Context context;

	private RankingListSubTab tabStrip;

	private ViewPager pager;
	private StarRankFragments.StarRankPagerAdapter pagerAdapter;
	private int category = -1;
	private ArrayList<ChannelItem> subBoards;
	
	/**
	 * Stores both values in the arguments bundle, which onCreate reads back.
	 */
	public static StarRankFragments newInstance(int category, ArrayList<ChannelItem> subBoards){
		StarRankFragments fragment = new StarRankFragments();
		Bundle data = new Bundle();
		data.putInt("category", category);
		data.putSerializable("subBoards", subBoards);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = (BaseActivity)getActivity();
		context = activity.getApplicationContext();
		Bundle data = getArguments();
		category = data.getInt("category");
		subBoards = (ArrayList<ChannelItem>) data.getSerializable("subBoards");
		super.onCreate(savedInstanceState);
	}

	private void setupPager(){
		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new StarRankPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabStrip.setUpPager(pager);
	}
	
	@Override
	protected View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.follow_notifications, null);
	}

	@Override
	protected void initViews() {
		tabStrip = (RankingListSubTab) findContentView(R.id.tab);
		pager = (ViewPager) findContentView(R.id.pagers);
		// With a null or empty board list no adapter is set, and the pager stays empty.
		if(subBoards != null && subBoards.size()>0){
			setupPager();
		}
	}

	@Override
	public void loadData() {
	}

	public class StarRankPagerAdapter extends FragmentPagerAdapter {
		public StarRankPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return subBoards.get(position).getItemName();
		}

		@Override
		public int getCount() {
			// Page count follows the board list; the adapter only exists when setupPager ran,
			// which needs a non-empty list.
			return subBoards.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The board's item id becomes the page's subcategory.
			return UserRankListFragment.newInstance(category,subBoards.get(position).getItemId());
		}

	}
}
