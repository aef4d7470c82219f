/*
 * Shows one ranking category as a tab strip over a ViewPager of sub-boards. newInstance stores the
 * category and the sub-board list as arguments, and onCreate reads them back. initViews builds the
 * pager only when the list has entries. Each page is an AnchorListFragment for the category and
 * that sub-board's item ID, titled with its item name.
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
import com.alsania.show.fragment.AnchorListFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.view.RankingListSubTab;

import java.util.ArrayList;

public class AnchorRankFragments extends BaseFragment {
	private Context appContext;
	private BaseActivity activity;
	
	private int category = -1;
	private ArrayList<ChannelItem> subBoards;
	
	private RankingListSubTab tabLayout;
	private ViewPager viewPager;
	private SubBoardPagerAdapter pagerAdapter;

	public static AnchorRankFragments newInstance(int category,ArrayList<ChannelItem> subBoards) {
		AnchorRankFragments anchorRankFragments=new AnchorRankFragments();
		Bundle bundle=new Bundle();
		bundle.putInt("category", category);
		// ChannelItem must be serializable for the list to go into the Bundle.
		bundle.putSerializable("subBoards", subBoards);
		anchorRankFragments.setArguments(bundle);
		return anchorRankFragments;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=(BaseActivity) getActivity();
		appContext=activity.getApplicationContext();
		Bundle bundle=getArguments();
		// getInt returns 0 if the key is absent. Instances built by newInstance always set it.
		category=bundle.getInt("category");
		subBoards=(ArrayList<ChannelItem>) bundle.getSerializable("subBoards");
		super.onCreate(savedInstanceState);
	}
	@Override
	protected View createContentView() {
		View contentView =LayoutInflater.from(appContext).inflate(R.layout.follow_notifications, null);
		return contentView;
	}

	@Override
	protected void initViews() {
		tabLayout=(RankingListSubTab) findContentView(R.id.tab);
		viewPager=(ViewPager) findContentView(R.id.pagers);
		// With a null or empty list the pager keeps no adapter and shows nothing.
		if(subBoards!=null&&subBoards.size()>0)
			setupPager();
	}
	public class SubBoardPagerAdapter extends FragmentPagerAdapter{

		public SubBoardPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return subBoards.get(position).getItemName();
		}
		@Override
		public int getCount() {
			return subBoards.size();
		}
		@Override
		public Fragment getItem(int position) {
			
			// FragmentPagerAdapter calls this only for pages it has not yet created.
			return AnchorListFragment.newInstance(category, subBoards.get(position).getItemId());
		}
	}
	private void setupPager(){
		// The child fragment manager ties each page to this fragment's lifecycle.
		pagerAdapter=new SubBoardPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setUpPager(viewPager);
	}
	@Override
	public void loadData() {
		
	}

}
