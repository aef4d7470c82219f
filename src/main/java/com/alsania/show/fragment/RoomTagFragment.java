/*
 * Shows the rooms for one tag as a paged list with pull-to-refresh and load-on-scroll; the tag id
 * comes from the arguments set in newInstance. A refresh starts when the fragment becomes visible,
 * or in initViews if it was already marked visible. onHeaderRefresh calls requestRooms, whose
 * reply comes back through handler to handleResponse. That method appends to or replaces rooms and
 * hands the whole list to the adapter. loading keeps to one request at a time, and refreshPending
 * restarts from the first page when a pull arrives mid-request.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.alsania.adapter.RoomTagAdapter;
import com.alsania.data.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomTagFragment extends BaseFragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView refreshView;
	private ListView listView;
	private View footerView;

	private LoadingMoreView footerLoader;
	/**
	 * Offset of the next page. Each non-empty reply advances it, and a refresh resets it to 0.
	 */
	private int startIndex = 0;
	private int scrollState;
	private boolean hasMore = true;
	private boolean loading = false;
	private boolean refreshPending = false;
	private RoomTagAdapter adapter;

	private BaseActivity activity;
	/**
	 * Remembers the visibility hint so that initViews can start the first refresh if the hint
	 * arrived before the views existed.
	 */
	private boolean visibleToUser = false;

	private ArrayList<AttentionRoomInfo> rooms = new ArrayList<AttentionRoomInfo>();
	private int tagId;
	private UserInfo userInfo;

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		visibleToUser = isVisibleToUser;
		// refreshView is null until initViews runs, so an early hint only records visibleToUser.
		if (isVisibleToUser && refreshView != null) {
			refreshView.startHeaderRefresh();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.fragment_room_tag, null);
	}

	@Override
	public void loadData() {

	}

	public static RoomTagFragment newInstance(int tagId) {
		RoomTagFragment f = new RoomTagFragment();
		Bundle args = new Bundle();
		args.putInt("id", tagId);
		f.setArguments(args);
		return f;
	}

	/**
	 * Routes task replies to handleResponse; once onDestroy nulls the field, replies are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
	protected void initViews() {
		activity = getTaskHost();
		userInfo = AppPreferences.loadLoginInfo(activity);
		Bundle bundle = getArguments();
		tagId = bundle.getInt("id");
		refreshView = (PullToRefreshView) findContentView(R.id.refresh_activity);
		listView = (ListView) findContentView(R.id.lv_store_content);
		footerLoader = new LoadingMoreView(getActivity());
		footerView = footerLoader.createView();
		adapter = new RoomTagAdapter(getActivity(), tagId);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		if (visibleToUser) {
			refreshView.startHeaderRefresh();
		}
		View view = findContentView(R.id.v_refrsh_layout_blank);
		// Sizes the blank view to 84dp plus the status bar height.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(84.0F) + StatusBarUtils.getStatusBarHeight());
		view.setLayoutParams(layoutParams);
	}

	private void requestRooms() {
		if(!loading) {
			loading = true;
			// The footer is set to state 0 for a first page and state 1 for a later page.
			if (startIndex == 0) {
				footerLoader.setState(0);
			} else {
				footerLoader.setState(1);
			}
			userInfo = AppPreferences.loadLoginInfo(activity);
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			parameters.put("startindex", startIndex);
			parameters.put("recordnum", 20);
			parameters.put("tag_id", tagId);
			// handleResponse matches the reply to this request by this task id.
			TaskRequest request = new TaskRequest(200091, parameters);
			getTaskHost().addTask(request, getTaskHost(), handler);
		}
	}

	private void handleResponse(Object... obj) {
		// loading must be cleared here as well, or requestRooms would refuse to start.
		if (refreshPending) {
			// A refresh was asked for while this page was loading, so this reply is dropped.
			refreshPending = false;
			loading = false;
			startIndex = 0;
			requestRooms();
			return;
		}
		Utils.dismissProgress((Context) null);
		refreshView.finishHeaderRefresh();
		loading = false;
		int taskId = (Integer) obj[0];
		HashMap<String, Object> map = (HashMap<String, Object>) obj[1];
		if (map != null) {
			int status = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			if (taskId == 200091) {
				if (status == 0) {
					ArrayList<AttentionRoomInfo> moreRooms = (ArrayList<AttentionRoomInfo>) map.get("rooms");
					// The list is cleared for a first-page reply even when it holds no rooms, so
					// an empty refresh empties the list.
					if (startIndex == 0) {
						rooms.clear();
					}
					// A null or empty page ends paging without moving startIndex. A full page of
					// 20 keeps hasMore true.
					if (moreRooms != null && !moreRooms.isEmpty()) {
						rooms.addAll(moreRooms);
						if (moreRooms.size() < 20) {// 判断一下 是否加载更多
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += moreRooms.size();
					} else {
						hasMore = false;
					}
					// The footer goes to state 2 whenever no more pages are expected, and back to
					// 0 otherwise.
					if(hasMore){
						footerLoader.setState(0);
					}else{
						footerLoader.setState(2);
					}
					// The adapter gets the whole accumulated list each time, not only the new
					// page.
					adapter.setData(rooms);
					adapter.notifyDataSetChanged();
				}else{
					Utils.showToast(getActivity(), message);
				}
			}
		}
		Utils.dismissLoading(getActivity());
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Here startIndex is left alone while loading; handleResponse resets it when it restarts.
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		requestRooms();
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
									 int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		if (scrollState != SCROLL_STATE_IDLE) {
			// Fires when the last row, the footer, comes into view during a scroll. For example,
			// first 8 with 6 visible and 14 total gives 13 == 13.
			if ((firstVisibleItem + visibleItemCount - 1) == totalItemCount - 1) {
				if (hasMore) {
					if (loading)
						return;
					requestRooms();
				}
			}
		}
	}

}
