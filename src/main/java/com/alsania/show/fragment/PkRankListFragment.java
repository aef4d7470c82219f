/*
 * Shows a paged PK ranking list with pull-to-refresh and load-on-scroll. initViews starts a header
 * refresh, and onHeaderRefresh resets the offset and calls requestPkList. That posts a task whose
 * reply comes back through handler into handleResponse. Each reply fills pkList; the first three
 * entries go to the ranking header and the rest to the list adapter. The loading flag allows one
 * request at a time, and refreshPending makes a pull during a request restart from offset zero
 * once the reply arrives.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mifeng.ui.R;
import com.alsania.adapter.PkRankListAdapter;
import com.alsania.data.PKRankingData;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.RankingListPKHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PkRankListFragment extends BaseFragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private View titleView;
	/**
	 * Offset of the next page, sent as startindex. It grows by the size of each received page and
	 * goes back to 0 on refresh.
	 */
	private int startIndex = 0;
	private PullToRefreshView refreshView;
	private PkRankListAdapter adapter;
	private ListView listView;
	private int subcategory;
	private View loadMoreView;
	private RankingListPKHeader header;
	private boolean loading = false;
	private int scrollState;
	private boolean hasMore = true;
	/**
	 * Set when a pull-to-refresh arrives while a request is in flight. The next reply is then
	 * thrown away and a fresh first page is requested.
	 */
	private boolean refreshPending = false;
	private LoadingMoreView footerLoader;
	private BaseActivity activity;
	private Context appContext;
	private List<PKRankingData> pkList = new ArrayList<>();
	/**
	 * Delivers task replies on the main thread; msg.what becomes the task id and msg.obj the
	 * result map passed to handleResponse.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls the field, so replies that arrive after destruction are ignored
			// instead of touching released views.
			if (handler == null) {
				return;
			}
			try {
				handleResponse(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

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

	@Override
	public void loadData() {

	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.anchor_list_fragment, null);
	}

	@Override
	protected void initViews() {
		// Needs the arguments set by newInstance; without them getArguments() returns null and
		// this line throws.
		subcategory = getArguments().getInt("subcategory");
		activity = (BaseActivity) getActivity();
		appContext = activity.getApplicationContext();
		titleView = findContentView(R.id.view_title);
		titleView.setVisibility(View.GONE);
		refreshView = (PullToRefreshView) findContentView(R.id.refresh_notification_follow);
		refreshView.setHeaderTextColor(R.color.ranking_list_tab_refresh_text_color);
		listView = (ListView) findContentView(R.id.lv_notification_follow);
		footerLoader = new LoadingMoreView(activity);
		loadMoreView = footerLoader.createView();
		adapter = new PkRankListAdapter(activity,pkList);
		header = new RankingListPKHeader(activity);
		// The header and footer are rows of the list, so totalItemCount in onScroll counts them
		// too.
		listView.addHeaderView(header);
		listView.addFooterView(loadMoreView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		// Triggers onHeaderRefresh, which issues the first page request.
		refreshView.startHeaderRefresh();
	}

	public static PkRankListFragment newInstance(int subcategory) {
		PkRankListFragment pkListFragment = new PkRankListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("subcategory", subcategory);
		pkListFragment.setArguments(bundle);
		return pkListFragment;
	}

	private void requestPkList() {
		// Only one request may be outstanding; a call made while loading does nothing.
		if(!loading) {
			loading = true;
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			parameters.put("startindex", startIndex);
			parameters.put("recordnum", 20);
			// The subcategory argument is sent as the monthBefore parameter.
			parameters.put("monthBefore", subcategory);
			TaskRequest request = new TaskRequest(20107, parameters);
			activity.addTask(request, appContext, handler);
		}
	}

	/**
	 * obj[0] is the task id and obj[1] the result map. loading is cleared first so that a
	 * restarted or follow-up request can begin.
	 */
	public void handleResponse(Object... obj) {
		loading = false;
		if (refreshPending) {
			// A refresh was asked for while this reply was outstanding, so drop it and refresh.
			refreshPending = false;
			startIndex = 0;
			requestPkList();
			return;
		}
		refreshView.finishHeaderRefresh();
		int taskId = (Integer) obj[0];
		HashMap<String, Object> map = (HashMap<String, Object>) obj[1];
		if (map != null) {
			int status = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			if (taskId == 20107) {
				if (status == 0) {
					// A null list changes only the footer; pkList and hasMore are left as they
					// were.
					ArrayList<PKRankingData> list = (ArrayList<PKRankingData>) map.get("pkList");
					if(list==null) {
						footerLoader.setState(2);
					}else{
						// A reply for offset 0 replaces the list instead of appending to it.
						if (startIndex == 0) {
							pkList.clear();
						}
						startIndex += list.size();
						// A page shorter than the 20 requested marks the end. For example, 35
						// records arrive as 20 then 15, leaving startIndex at 35 and hasMore
						// false.
						if (list.size() < 20) {
							hasMore = false;
							footerLoader.setState(2);
						} else {
							hasMore = true;
						}
						pkList.addAll(list);
						adapter.setData(pkList);
						// The header gets the top three and the adapter gets the rest as a view of
						// pkList. With 25 entries the header shows items 0–2 and the adapter 22
						// items. With three or fewer entries all go to the header and the adapter
						// gets null.
						if (pkList.size() > 3) {
							header.setPKData(pkList.subList(0, 3));
							List<PKRankingData> subList = pkList.subList(3, pkList.size());
							adapter.setData(subList);
						} else {
							header.setPKData(pkList.subList(0, pkList.size()));
							adapter.setData(null);
						}
					}
				}else{
					Utils.showToast(appContext, message);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The offset is reset here even while loading; handleResponse resets it again before it
		// restarts the request.
		startIndex = 0;
		if (loading) {
			refreshPending = true;
		} else {
			requestPkList();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		if(scrollState != SCROLL_STATE_IDLE){
			// True when the last row, the footer, is visible. For example, first 10 with 5 visible
			// and 15 total gives 14 == 14. A request is made only while the user is scrolling,
			// more pages exist and nothing is loading.
			if((firstVisibleItem + visibleItemCount-1) == totalItemCount-1){
				if(hasMore) {
					if (!loading) {
						requestPkList();
					}
				}
			}
		}
		// The title bar appears once the first visible row is scrolled partly above the top, and
		// hides when that row is flush with the top.
		if(listView.getChildAt(0) != null) {
			if (listView.getChildAt(0).getTop() < 0) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
	}

}
