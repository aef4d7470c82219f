package com.alsania.ui.notificationbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.LoveAdapter;
import com.alsania.data.FriendInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.service.RequestDispatcher;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPreferences;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * "Love" list of users, paged by offset. The loading flag keeps at most one request in flight.
 */
public class LoveNotificationActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

	private Button backButton;
	private TextView titleView;
	private ListView listView;
	private LoveAdapter adapter;
	private PullToRefreshView refreshView;
	private List<FriendInfo> friends = new ArrayList<FriendInfo>();
	private int scrollState;
	private LoadingMoreView footer;
	private View footerView;
	private int offset = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v.getId() == R.id.btn_nav_left) {
				finish();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.system_notification_act);

		init();
		// Called after init, because refreshView is assigned there.
		refreshView.startHeaderRefresh();
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onStop() {
		super.onStop();
	}

	public void init() {
		backButton = findViewById(R.id.btn_nav_left);
		titleView = findViewById(R.id.tv_nav_title);
		titleView.setText(getResources().getString(R.string.love_notification_act_title));
		backButton.setOnClickListener(backClickListener);

		footer = new LoadingMoreView(this);
		footerView = footer.createView();

		refreshView = findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);
		adapter = new LoveAdapter(this, friends);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FriendItemClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LoveNotificationActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// 静止状态
					return;
				}

				// Fires when the footer row is the last visible row. loadFriends itself drops the
				// call when there is no more data or a request is pending.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					loadFriends();
				}
			}
		});
	}

	private class FriendItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {

			// which can point at the footer row, which has no friend entry.
			if (friends != null && friends.size() > 0 && which < friends.size()) {
				FriendInfo friend = friends.get(which);
				Intent intent = new Intent();
				intent.setClass(LoveNotificationActivity.this, CardActivity.class);
				intent.putExtra("id", friend.getUid());
				startActivity(intent);
			}
		}
	}

	@Override
	public void addTask(TaskRequest task, Context appContext) {
		super.addTask(task, appContext);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {

		// Cleared first so that a failed or empty response still allows the next scroll or pull to
		// send a request.
		loading = false;
		int type = (Integer) params[0];
		HashMap<String, Object> resultMap = (HashMap<String, Object>) params[1];
		if (resultMap != null) {
			int code = (Integer) resultMap.get(ApiConfig.statusCodeKey);
			String msg = (String) resultMap.get(ApiConfig.messageKey);

			switch (type) {
				case 10018 :
					if (code == ApiConfig.successCode) {
						// An offset of 0 means a pull refresh, so the old list is replaced instead
						// of extended.
						if (offset == 0) {
							friends.clear();
						}
						List<FriendInfo> data = (List<FriendInfo>) resultMap.get("friends");
						if(data!=null){
							friends.addAll(data);
							if (data.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							// offset grows by the rows actually received. Pages of 20 and then 13
							// give an offset of 33 and end paging.
							offset += data.size();
						}else{
							// A missing friends list stops further paging.
							hasMore = false;
						}
					} else {
						Utils.showToast(this, msg);
					}
					break;
				default :
					break;
			}
		}
		// Runs on every response, including a null resultMap, so the spinner always stops.
		updateFooter();

		RequestDispatcher.removeActivity(this);
	}

	private void updateFooter() {
		refreshView.finishHeaderRefresh();

		if (hasMore) {
			// Footer state 0 while more pages remain, 2 once the end is reached.
			footer.setState(0);
		} else {
			footer.setState(2);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 * */
	private void loadFriends() {

		if (!hasMore || loading) {
			return;
		}
		loading = true;
		// State 0 for the first page and state 1 for later pages.
		if (offset == 0) {
			footer.setState(0);
		} else {
			footer.setState(1);
		}

		HashMap<Object, Object> postParams = new HashMap<Object, Object>();
		postParams.put("fuid", AppPreferences.loadLoginInfo(this).getUid());
		postParams.put("startindex", offset);
		postParams.put("recordnum", pageSize);
		postParams.put("type", "love");
		TaskRequest task = new TaskRequest(10018, postParams);
		addTask(task, this);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The reset must come before loadFriends, or a finished list would block the reload. A
		// pull made while a request is pending is ignored.
		if (loading) {
			view.finishHeaderRefresh();
			return;
		}
		offset = 0;
		hasMore = true;
		loadFriends();
	}
}
