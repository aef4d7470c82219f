/*
 * Lists the members whose pushes the user gets, with a push setting for each member and one global
 * push switch. Pages are fetched by startIndex and pageSize through TaskRequests queued with
 * addTask. Each reply comes back through refresh(id, map): 200037 is a member page, 200038 a
 * member push update and 200039 the global switch update. One loading flag blocks new requests of
 * all three kinds until refresh clears it. Pulling the header resets paging, and scrolling to the
 * last row asks for the next page.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.MessageManageAdapter;
import com.alsania.data.MemberBean;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageManageActivity extends com.alsania.ui.BaseActivity implements
		android.view.View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView refreshView;
	private ListView listView;
	private MessageManageAdapter adapter;
	private ArrayList<MemberBean> members;
	private LoadingMoreView footerHelper;
	private View footerView;
	private UserInfo userInfo;
	/**
	 * Updated by the scroll listener so onScroll can tell a user scroll from the layout passes
	 * that also call it.
	 */
	private int scrollState;
	private SlipButton pushSwitch;
	private boolean hasMore = true;
	/**
	 * Set when any request is queued and cleared at the top of refresh, so while it is set the
	 * other requests are dropped, not queued.
	 */
	private boolean loading = false;
	/**
	 * Offset of the next page; it grows by each page's size and goes back to 0 when the list is
	 * reloaded.
	 */
	private int startIndex = 0;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_manage);
		init();
		refreshView.startHeaderRefresh();
	}

	@Override
	public void init() {
		userInfo = AppPreferences.loadLoginInfo(this);
		TextView tvNavTitle = (TextView) findViewById(R.id.tv_nav_title);
		Button btnNavLeft = (Button) findViewById(R.id.btn_nav_left);
		listView = (ListView) findViewById(R.id.lv_message_manage);
		tvNavTitle.setText("推送管理");
		btnNavLeft.setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		pushSwitch = (SlipButton) findViewById(R.id.slipbutton_manage_all);
		footerHelper = new LoadingMoreView(this);
		footerView = footerHelper.createView();
		// The footer is added before setAdapter, an order that ListView required before KitKat.
		listView.addFooterView(footerView);
		pushSwitch.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		members = new ArrayList<MemberBean>();
		adapter = new MessageManageAdapter(this, members);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				MessageManageActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: 10 rows plus the footer give totalItemCount 11; with first 5 and 6
				// visible, 5+6-1 equals 10, so the next page is asked for.
				if (scrollState != SCROLL_STATE_IDLE) {
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
						if (hasMore) {
							loadMembers();
							footerHelper.setState(1);
						}
					}

				}

			}

		});
		pushSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void onChanged(boolean checkState) {
				updatePushSwitch(checkState);
			}
		});
	}

	/**
	 * Sent as task 200038 with fuid, push and type; the call is ignored while another request is
	 * loading.
	 */
	public void updateMemberPush(int fuid, int push, int type) {
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", fuid);
			params.put("push", push);
			params.put("type", type);
			TaskRequest task = new TaskRequest(200038, params);
			this.addTask(task, this);
		}
	}

	private void updatePushSwitch(boolean checkState) {
		// The switch value is inverted: on sends push_switch 0 and off sends 1.
		int closePush = checkState ? 0 : 1;
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("push_switch", closePush);
			TaskRequest task = new TaskRequest(200039, params);
			this.addTask(task, this);
		}
	}

	private void loadMembers() {
		if (hasMore) {
			if (!loading) {
				loading = true;
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("startIndex", startIndex);
				params.put("recordNum", pageSize);
				params.put("type", 4);// 用type 4
				params.put("fuid", userInfo.getUserId());
				TaskRequest task = new TaskRequest(200037, params);
				this.addTask(task, this);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Cleared before anything else, so every reply, even a failed one, allows the next
		// request.
		loading = false;
		int id = (Integer) params[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null) {
			int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			switch (id) {
				case 200037:
					if (statusCode == 0) {
						int pushSwitch = (Integer) map.get("push_switch");
						ArrayList<MemberBean> items = (ArrayList<MemberBean>) map.get("members");
						// A push_switch of 0 turns the switch off. The page is then thrown away
						// and the list cleared, so hasMore becomes false and the empty state
						// shows.
						if (pushSwitch == 0) {
							this.pushSwitch.setState(false);
						} else {
							this.pushSwitch.setState(true);
						}
						if (!this.pushSwitch.getState()) {
							items = null;
							if (members != null) {
								members.clear();
							}
						}
						if (items != null) {
							if (members == null) {
								members = new ArrayList<MemberBean>();
							}
							// A page from offset 0 replaces the list instead of adding to it, so a
							// pull refresh does not duplicate rows.
							if (startIndex == 0) {
								members.clear();
							}
							members.addAll(items);
							// Example: 7 items with pageSize 10 end the paging; 10 items keep it
							// going and move startIndex from 0 to 10.
							if (items.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							startIndex += items.size();
						} else {
							hasMore = false;
						}
						refreshList();

					} else {
						refreshView.finishHeaderRefresh();
						Utils.showToast(this, message);
					}
					break;
				case 200038:
					// Whatever the status, a member update reloads the list from the start.
					startIndex = 0;
					hasMore = true;
					loadMembers();
					break;
				case 200039:
					if (statusCode == 0) {
						// On success the header refresh reloads the list under the new switch
						// state.
						refreshView.startHeaderRefresh();
					} else {
						Utils.showToast(this, message);
					}
					break;
			}
		} else if (id == 200037) {
			// With no map, only a member-page request closes the header; the other two kinds end
			// silently.
			refreshView.finishHeaderRefresh();
		}
	}

	private void refreshList() {
		refreshView.finishHeaderRefresh();
		// An empty list shows the empty state; otherwise the footer gets state 0 while pages
		// remain and 2 when they are done.
		if (members.size() == 0) {
			footerHelper.showEmpty(R.drawable.fish_nothing, "暂时木有推送，快去关注主播吧~", 120);
		} else {
			if (hasMore) {
				footerHelper.setState(0);
			} else {
				footerHelper.setState(2);
			}
		}
		if (adapter == null) {
			adapter = new MessageManageAdapter(this, members);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(members);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// While a request is pending, the pull is closed at once instead of being kept for later.
		if (loading) {
			refreshView.finishHeaderRefresh();
			return;
		}
		startIndex = 0;
		hasMore = true;
		loadMembers();
	}

}
