/*
 * Loads gift notices for one room and anchor in pages of 20 and shows them in a pull-to-refresh
 * list. loadNotices queues task 20014 on the task host. Each request gets its own Handler, which
 * forwards the reply to the shared handler only if its sequence number is still the newest.
 * onHeaderRefresh clears the loading flag and starts again from offset 0. The sequence check is
 * what stops a reply from a superseded request from being merged into the refreshed list.
 * onTaskResult appends each page, updates hasMore and sets the footer state.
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
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.adapter.GiftNoticeAdapter;
import com.alsania.show.bean.GiftNotice;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: GiftsNoticeFragment 
 * @Description: 礼物广告
 */
public class GiftsNoticeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener{

	private PullToRefreshView refreshView;
	private ListView listView;
	private LoadingMoreView footer;
	private View footerView;
	private int startIndex = 0;
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Increased for every request; only the reply whose captured number equals the current value
	 * reaches onTaskResult.
	 */
	private int requestSeq = 0;
	private GiftNoticeAdapter adapter;
	private ArrayList<GiftNotice> notices = new ArrayList<GiftNotice>();
	private int roomId;
	private int anchorUid;
	

	/**
	 * The room id and anchor uid are stored under "roomid" and "anchor_uid", the same keys that
	 * initViews reads and the request sends.
	 */
	public static GiftsNoticeFragment newInstance(int id,int anchorUid) {
		GiftsNoticeFragment fragment = new GiftsNoticeFragment();
		Bundle args = new Bundle();
		args.putInt("roomid", id);
		args.putInt("anchor_uid", anchorUid);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void loadData() {
		
	}
	
	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.refresh_layout,
				null);
	}

	@Override
	protected void initViews() {
		roomId = getArguments().getInt("roomid");
		anchorUid = getArguments().getInt("anchor_uid");
		listView = (ListView) findContentView(R.id.lv_store_content);
		refreshView =(PullToRefreshView) findContentView(R.id.refresh_activity);
		footer = new LoadingMoreView(getActivity());
		footerView = footer.createView();
		listView.addFooterView(footerView);
		adapter = new GiftNoticeAdapter(notices, getActivity(),anchorUid);
		listView.setAdapter(adapter);
		// The anonymous listener keeps its own scroll state, so a next page is requested only
		// while the user is actually scrolling.
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			int scrollState;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState != SCROLL_STATE_IDLE) {
					int lastVisibleItem = firstVisibleItem
							+ visibleItemCount - 1;
					// The last visible index equals the footer row when the end is reached;
					// hasMore and loading keep this from firing after the last page or during a
					// load.
					if (lastVisibleItem == totalItemCount - 1
							&& hasMore && !loading) {
						loadNotices();
					}
			}
		}
	});
	refreshView.setOnHeaderRefreshListener(this);
	refreshView.startHeaderRefresh();
		
	}
	
	private void onTaskResult(Object... params) {
		// The cast selects the Context overload of dismissProgressDialog.
		Utils.dismissProgressDialog((Context) null);
		refreshView.finishHeaderRefresh();
		loading = false;
		int task = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
		if (data != null) {
			int code = (Integer) data.get(ApiConfig.statusCodeKey);
			String message = (String) data.get(ApiConfig.messageKey);
			if (task == 20014) {
				if (code == 0) {
					@SuppressWarnings("unchecked")
					ArrayList<GiftNotice> list = (ArrayList<GiftNotice>) data
							.get("giftnotice");
					if (list != null && !list.isEmpty()) {
						// Old notices are cleared only when the first page brings entries, so an
						// empty first-page reply leaves the previous list on screen.
						if (startIndex == 0)
							notices.clear();
						notices.addAll(list);
						if (list.size() < 20) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						// For example, a full second page moves startIndex from 20 to 40; a page
						// of 7 sets hasMore to false.
						startIndex += list.size();
					} else {
						hasMore = false;
					}
					if (hasMore)
						footer.setState(0);
					else
						footer.setState(2);
					adapter.notifyDataSetChanged();
				} else {
					Utils.showToast(getActivity(), message);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startIndex = 0;
		// Clearing the flag lets a refresh go out even while an older request is pending; the
		// sequence check in loadNotices then discards that older reply.
		loading = false;
		loadNotices();
	}
	
	private void loadNotices() {
		if (loading)
			return;
		loading = true;
		// The footer gets state 0 for the first page and state 1 for later pages, matching the
		// states set after a reply.
		if (startIndex == 0)
			footer.setState(0);
		else
			footer.setState(1);
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		TaskRequest taskRequest = new TaskRequest(
				20014, param);
		param.put("recordnum", 20);
		param.put("startindex", startIndex);
		param.put("type", 2);
		param.put("roomid", roomId);
		param.put("anchor_uid", anchorUid);
		// Captured per request; if a newer request is made before this reply arrives, requestSeq
		// has moved on and the reply is dropped.
		final int seq = ++requestSeq;
		getTaskHost().addTask(taskRequest, getActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (seq == requestSeq)
					handler.handleMessage(msg);
			}
		});
	}
	
	/**
	 * Shared sink for replies that pass the sequence check; it unpacks the message the same way as
	 * the task result parameters.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onTaskResult(msg.what, msg.obj, msg.arg1);
		}
	};
	
}
