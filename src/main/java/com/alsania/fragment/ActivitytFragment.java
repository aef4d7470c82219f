/*
 * Shows a paged list of activity entries with pull-to-refresh and load-more on scroll. loadPage
 * sends request 10040 through the host BaseActivity, and handleMessage passes the reply to
 * handleResult. handleResult appends the rows to the list shared with the adapter, moves
 * startIndex forward and updates the footer and refresh header. isLoading keeps one request in
 * flight at a time. A pull resets startIndex to 0, and reaching the bottom fetches the next page
 * while hasMore holds. Tapping a row opens HtmlDisplayActivity with that entry's title and URL.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.ActivityListAdapter;
import com.alsania.data.ActivityInfo2;
import com.alsania.data.BadgeManager;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.ListReleaser;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitytFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener{
	private static final Map<String, String> stringMap = new HashMap<>();
	private BaseActivity activity;
	private Context appContext;// 上下文
	
	private PullToRefreshView refreshView;// 刷新View
	private ListView listView;// ListView
	private View footerView;// 底部View
	/**
	 * Last state reported by onScrollStateChanged. It starts at 0, which is SCROLL_STATE_IDLE, so
	 * onScroll calls made during layout before any touch never start a page load.
	 */
	private int scrollState;// 滚动状态
	private LoadingMoreView footerHelper;// 加载更多View助手
	
	private ActivityListAdapter adapter;// 适配器
	
	/**
	 * The same list object is handed to the adapter in initViews. Rows are added or cleared only
	 * in handleResult, which then calls notifyDataSetChanged.
	 */
	private List<ActivityInfo2> items = new ArrayList<>();
	// 当前列表状态
	private int listType = 1;
	/**
	 * Offset of the next page, equal to the rows received since the last reset to 0.
	 */
	private int startIndex = 0;// 开始索引
	private int pageSize = 20;// 一页数据大小
	private boolean hasMore = true;// 是否还有更多
	private boolean isLoading = false;// 是否正在加载
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// onDestroy sets the field to null, so replies that arrive after destruction are
			// dropped here.
			if (handler == null) {
				return;
			}
			int what = msg.what;
			// The arguments arrive as varargs: params[0] is the request ID and params[1] the
			// result map. handleResult ignores arg1.
			handleResult(msg.what, msg.obj, msg.arg1);
		}


	};
	
	/**
	 * 处理加载结果
	 */
	public void handleResult(Object... params) {
		// Cleared before any checks, so a failed or null reply still lets the next pull or scroll
		// send a new request.
		isLoading = false;
		int requestID = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null) {
			int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			switch (requestID) {
				case 10040:// 获得活动列表
					if (statusCode == ApiConfig.successCode) {
						// An offset of 0 means a first load or a pull. Old rows are cleared only
						// now that the reply has arrived.
						if (startIndex == 0) {
							items.clear();
						}
						@SuppressWarnings("unchecked")
						List<ActivityInfo2> result = (List<ActivityInfo2>) map.get("posters");
						if (result != null) {
							items.addAll(result);
							// A short page ends paging. Example with pageSize 20: a 20-row reply
							// keeps hasMore true and sets startIndex to 20. A later 7-row reply
							// sets hasMore to false and startIndex to 27.
							if (result.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							startIndex += result.size();
						} else {
							hasMore = false;
						}
					} else {
						// On failure, items and startIndex stay as they were, so the next attempt
						// asks for the same offset.
						Utils.showMessage(appContext, message);
					}
					break;
			}
		}
		// Runs for every outcome, including a null map, so the header refresh always finishes.
		updateListState();
	}
	
	private void updateListState() {
		refreshView.finishHeaderRefresh();
		if (hasMore) {
			// Footer state 0 while more pages remain and state 2 once they run out.
			footerHelper.setState(0);
		} else {
			footerHelper.setState(2);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载数据
	 */
	private void loadPage() {
		if (!isLoading) {
			isLoading = true;
			if (startIndex == 0) {
				// Footer state 0 for a first-page load and state 1 for later pages.
				footerHelper.setState(0);
			} else {
				footerHelper.setState(1);
			}
			
			HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
			paramMap.put("type", listType);
			paramMap.put("startindex", startIndex);
			paramMap.put("recordnum", pageSize);
			TaskRequest taskRequest = new TaskRequest(
					10040, paramMap);
			// The handler is passed along, and its handleMessage delivers the reply to
			// handleResult.
			activity.addTask(taskRequest, appContext, handler);
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull restarts from offset 0. The old rows stay on screen until the response clears
		// them. While a request is in flight the pull is ignored, and that response ends the
		// header refresh.
		if (isLoading) {
			return;
		}
		startIndex = 0;
		loadPage();
	}
	
	/**
	 * 标题栏返回按钮点击事件监听器
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_activity_list_left:
				activity.finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast requires the host to be a BaseActivity. The application context is kept for
		// inflating views and starting screens.
		activity = (BaseActivity) getActivity();
		appContext = activity.getApplicationContext();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		handler = null;
		ListReleaser.release(items);
		super.onDestroy();
	}

	@Override
	protected View createContentView() {
		View contentView = LayoutInflater.from(appContext).inflate(R.layout.activity_list_content, null);
		return contentView;
	}
	
	TextView backButton;
	private TextView notificationNum;
	@Override
	protected void initViews() {
		backButton = (TextView) findContentView(R.id.btn_activity_list_left);
		notificationNum =(TextView) findContentView(R.id.tv_activity_list_notification_num);
		backButton.setOnClickListener(backClickListener);

		// 初始化列表底部视图
		footerHelper = new LoadingMoreView(activity);
		footerView = footerHelper.createView();
		// 初始化下拉刷新控件
		refreshView = (PullToRefreshView) findContentView(R.id.refresh_activity_list);
		refreshView.setOnHeaderRefreshListener(this);

		// 初始化ListView
		listView = (ListView) findContentView(R.id.lv_activity_list);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		adapter = new ActivityListAdapter(appContext, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ActivityItemClickListener());
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ActivitytFragment.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					// The test reduces to the last visible position equalling the last index, so
					// the footer is on screen. Example: 20 rows plus the footer gives a total of
					// 21. With first 15 and 6 visible, 15+6-1 = 20 = 21-1, so the next page loads.
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
						if (hasMore && !isLoading) {
							loadPage();
						}
					}
				}
			}
		});

		// 延迟200ms后加载数据
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.startHeaderRefresh();
			}
		}, 200L);
		backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_copy);
	}
	
	@Override
	public void loadData() {
		//通知
		String notification = BadgeManager.getInstance().getNotificationNumText();
		// A null text hides the badge, and any other value is shown as given.
		if (notification == null) {
			notificationNum.setVisibility(View.GONE);
		} else {
			notificationNum.setVisibility(View.VISIBLE);
			notificationNum.setText(notification);
		}
	}
	
	private class ActivityItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row's position equals items.size(), so this check ignores taps on it.
			// Example: with 20 rows the footer is at position 20.
			if (position < items.size()) {
				ActivityInfo2 info = items.get(position);
				Intent intent = new Intent(appContext, HtmlDisplayActivity.class);
				intent.putExtra("title", info.getTitle());
				intent.putExtra("url", info.getAppUrl());
				intent.putExtra("type", 2);
				intent.putExtra("showShare", true);
				startActivity(intent);
			}
		}
	}
}
