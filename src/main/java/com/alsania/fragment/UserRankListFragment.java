/*
 * Paged ranking list with pull-to-refresh: the top three entries go to a header view and the rest
 * to an expandable list. Each request (task 1002) asks for 20 entries starting at startIndex. A
 * header refresh resets startIndex to 0, and scrolling to the last row while more pages remain
 * asks for the next page. handleResponse appends results to groups, advances startIndex and splits
 * groups between header and adapter, while the loading and hasMore flags hold back repeat
 * requests.
 */
package com.alsania.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.mifeng.ui.R;
import com.alsania.adapter.RankListAdapter;
import com.alsania.data.RankResult;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.RankingListGiftHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserRankListFragment extends BaseFragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private Context context;
	private BaseActivity activity;
	private PullToRefreshView refreshView;
	private View titleView;
	private ExpandableListView listView;
	private RankListAdapter adapter;
	private View footerView;
	private LoadingMoreView loadingFooter;
	private RankingListGiftHeader header;

	/**
	 * True while a scroll-triggered page request is pending; every response resets it.
	 */
	private boolean loading = false;
	/**
	 * Becomes false once a page comes back with fewer than 20 entries.
	 */
	private boolean hasMore = true;

	/**
	 * Offset of the next page, equal to the number of entries loaded since the last refresh.
	 */
	private int startIndex = 0;
	private int scrollState;
	private int category;
	private int subcategory;

	/**
	 * All loaded entries; indexes 0 to 2 feed the header and the rest feed the adapter.
	 */
	private ArrayList<RankResult> groups = new ArrayList<RankResult>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			default:
				// Exceptions thrown while handling a response are printed and go no further, so
				// the handler keeps running.
				try {
					handleResponse(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.userrank_list_fragment,
				null);
	}

	public static UserRankListFragment newInstance(int category,
			int subcategory) {
		UserRankListFragment fragment = new UserRankListFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		args.putInt("subcategory", subcategory);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		Bundle args = getArguments();
		category = args.getInt("category");
		subcategory = args.getInt("subcategory");
		// Subcategories other than 1 and 2 fall back to 1; for example, 0 or 5 becomes 1.
		if (subcategory > 2 || subcategory < 1) {
			subcategory = 1;
		}

		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();

		refreshView = (PullToRefreshView) findContentView(R.id.refresh_notification_follow);
		refreshView
				.setHeaderTextColor(R.color.ranking_list_tab_refresh_text_color);
		titleView = findContentView(R.id.view_title);
		titleView.setVisibility(View.GONE);
		listView = (ExpandableListView) findContentView(R.id.lv_notification_follow);

		header = new RankingListGiftHeader(activity);
		listView.addHeaderView(header);

		loadingFooter = new LoadingMoreView(activity);
		footerView = loadingFooter.createView();
		adapter = new RankListAdapter(activity, groups, subcategory);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Adapter group positions start after the three header entries, hence the +3. Only
				// subcategory 1 groups with a non-empty sub-list can expand: returning false lets
				// the list toggle them after the arrow is swapped, and returning true blocks
				// expansion for every other group.
				if(subcategory == 1 && groups.get(groupPosition + 3).getSubRankList() != null && groups.get(groupPosition + 3).getSubRankList().size()>0){
					if(parent.isGroupExpanded(groupPosition)){
						v.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_sel);
					}else{
						v.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_dissel);
					}
					return false;
				}
				return true;
			}
		});
		refreshView.startHeaderRefresh();
	}

	private void requestRankList() {
		HashMap<Object, Object> args = new HashMap<Object, Object>();
		args.put("startindex", startIndex);
		args.put("recordnum", 20);
		args.put("category", category);
		args.put("subcategory", subcategory);
		args.put("ver",
				Utils.getPackageInfo(ShowSelfApp.getInstance().getApplicationContext()).versionName);
		TaskRequest taskRequest = new TaskRequest(1002, args);
		activity.addTask(taskRequest, context, handler);
	}

	public void handleResponse(Object... msg) {
		// The refresh header and the loading flag are reset first, so they also clear on errors
		// and null responses.
		refreshView.finishHeaderRefresh();
		loading = false;
		int action = (Integer) msg[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> response = (HashMap<String, Object>) msg[1];

		if (response != null) {
			int statusCode = (Integer) response.get(ApiConfig.statusCodeKey);
			String message = (String) response.get(ApiConfig.messageKey);

			switch (action) {
			case 1002:
				if (statusCode == 0) {
					ArrayList<RankResult> rankInfo = (ArrayList<RankResult>) response
							.get("items");
					// A null item list only marks the footer as finished and leaves the current
					// data as it was.
					if (rankInfo == null) {
						loadingFooter.setState(2);
						return;
					} else if (rankInfo.size() < 20) {
						hasMore = false;
						loadingFooter.setState(2);
					} else {
						hasMore = true;
					}
					// Only a first page replaces the data; later pages append.
					if (startIndex == 0) {
						groups.clear();
					}
					groups.addAll(rankInfo);
					startIndex += rankInfo.size();
					List<RankResult> headerList;
					List<RankResult> adapterList;
					// The subList views are backed by groups. With 23 loaded entries the header
					// gets indexes 0 to 2 and the adapter the other 20; with three or fewer, all
					// go to the header and the adapter gets null.
					if (groups.size() > 3) {
						headerList = groups.subList(0, 3);
						adapterList = groups.subList(3, groups.size());
					} else {
						headerList = groups;
						adapterList = null;
					}
					header.setData(headerList);
					adapter.setData(adapterList, subcategory);
				} else {
					Utils.showMessage(context, message);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting startIndex makes the next response replace groups instead of appending to it.
		startIndex = 0;
		adapter.notifyDataSetChanged();
		requestRankList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A non-zero scrollState means the list is moving. The middle test holds when the last
		// visible row is the last row, footer included; for example, 15 + 6 - 1 = 20 with 21 rows.
		if (scrollState != 0
				&& firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
				&& hasMore && !loading) {
			loading = true;
			requestRankList();
		}
		// The title view shows once the first visible row has scrolled partly above the top, and
		// hides again when it is fully in view.
		if(listView.getChildAt(0)!=null){
			int top = listView.getChildAt(0).getTop();
			if (top < 0) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void loadData() {
	}
}
