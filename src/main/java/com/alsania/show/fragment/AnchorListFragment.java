/*
 * Loads a ranking list one page at a time and splits it so the first three results go to a header
 * view and the rest go to the list adapter. Pull-to-refresh and scrolling to the bottom both call
 * loadAnchors, which queues task 1002 on the host activity with this fragment's handler. The reply
 * comes back through handleMessage to onTaskResult. The fields startIndex, loading, hasMore and
 * refreshPending are shared across these calls. A refresh that arrives while a request is in
 * flight is not sent at once; it is replayed when that request's reply lands.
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
import com.alsania.adapter.AnchorListAdapter;
import com.alsania.data.RankResult;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.RankingListAnchorHeader;
import com.alsania.view.RankingListUserHeader;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: AnchorListFragment
 * @Description: 排行榜中各个种类
 */
public class AnchorListFragment extends BaseFragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private BaseActivity activity;
	private Context appContext;
	private ListView listView;
	private LoadingMoreView footer;
	private AnchorListAdapter adapter;
	private PullToRefreshView refreshView;
	private RankingListAnchorHeader header;
	private View footerView;
	private int startIndex = 0;
	private boolean loading = false;
	private boolean hasMore = true;
	private boolean refreshPending = false;
	private int category;
	private int subcategory;
	private int scrollState;
	private List<RankResult> anchors = new ArrayList<RankResult>();
	private View titleView;

	/**
	 * Replies are delivered here; onDestroy nulls the field, so a reply that arrives after destroy
	 * is dropped instead of touching released views. Exceptions from onTaskResult are caught and
	 * printed so a bad reply cannot crash the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			if (handler == null)
				return;
			try {
				// what becomes params[0] (the task id) and obj becomes params[1] (the data map);
				// arg1 is passed along but onTaskResult never reads it.
				onTaskResult(message.what, message.obj, message.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * The two values travel in the arguments Bundle and are read back in initViews, so they
	 * survive fragment re-creation.
	 */
	public static AnchorListFragment newInstance(int category, int subcategory) {
		AnchorListFragment fragment = new AnchorListFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		args.putInt("subcategory", subcategory);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	
	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.anchor_list_fragment, null);
	}

	@Override
	protected void initViews() {

		Bundle arguments = getArguments();
		// Missing keys default to 0.
		category = arguments.getInt("category", 0);
		subcategory = arguments.getInt("subcategory", 0);

		activity = (BaseActivity) getActivity();
		appContext = activity.getApplicationContext();
		titleView = findContentView(R.id.view_title);
		titleView.setVisibility(View.GONE);
		refreshView = (PullToRefreshView) findContentView(R.id.refresh_notification_follow);
		refreshView
				.setHeaderTextColor(R.color.ranking_list_tab_refresh_text_color);
		listView = (ListView) findContentView(R.id.lv_notification_follow);
		// A category of 30 gets a RankingListUserHeader; every other value gets a
		// RankingListAnchorHeader, and both are held in the same header field.
		if (category == 30)
			header = new RankingListUserHeader(activity);
		else
			header = new RankingListAnchorHeader(activity);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);
		footer = new LoadingMoreView(activity);
		footerView = footer.createView();
		adapter = new AnchorListAdapter(activity, anchors, category);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		// Nothing else in this class calls loadAnchors at startup, so the first page is requested
		// only through onHeaderRefresh or a scroll.
		refreshView.startHeaderRefresh();
	}

	private void loadAnchors() {
		// The guard keeps at most one request of this fragment in flight; onTaskResult clears it.
		if (loading)
			return;
		loading = true;
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		// startIndex is the offset of the next page and 20 is the page size; onTaskResult compares
		// the reply size against the same 20.
		param.put("startindex", startIndex);
		param.put("recordnum", 20);
		param.put("category", category);
		param.put("subcategory", subcategory);
		param.put("ver", com.alsania.utils.Utils.getPackageInfo(ShowSelfApp.getInstance()
				.getApplicationContext()).versionName);
		// The id 1002 must match the task check in onTaskResult, or the reply is ignored.
		TaskRequest taskRequest = new TaskRequest(
				1002, param);
		activity.addTask(taskRequest, appContext, handler);
	}

	public void onTaskResult(Object... params) {
		// The flag is cleared first so the replayed request below is not blocked by its own guard.
		loading = false;
		// When a refresh came in during this request, this reply is discarded and page one is
		// requested again; the header keeps spinning until that newer reply arrives.
		if (refreshPending) {
			refreshPending = false;
			startIndex = 0;
			loadAnchors();
			return;
		}
		refreshView.finishHeaderRefresh();
		int task = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
		if (data != null) {
			int code = (Integer) data.get(ApiConfig.statusCodeKey);
			String message = (String) data.get(ApiConfig.messageKey);
			if (task == 1002) {
				if (code == 0) {
					@SuppressWarnings("unchecked")
					ArrayList<RankResult> list = (ArrayList<RankResult>) data
							.get("items");
					// A successful reply with no items list only marks the footer as finished and
					// leaves the current data on screen.
					if (list == null) {
						footer.setState(2);
						return;
					}
					if (startIndex == 0)
						anchors.clear();
					// For example, a second page of 20 items moves startIndex from 20 to 40.
					startIndex += list.size();
					// A short page means the end of the ranking, so onScroll stops requesting
					// more.
					if (list.size() < 20) {
						hasMore = false;
						footer.setState(2);
					} else {
						hasMore = true;
					}
					anchors.addAll(list);
					List<RankResult> orderList = null;
					List<RankResult> numberList = null;
					// subList returns views backed by anchors, so both lists are rebuilt and
					// handed over again after every change to anchors. For example, with 25
					// anchors the header gets items 0–2 and the adapter gets items 3–24 (22
					// entries). With 3 or fewer anchors, all of them go to the header and the
					// adapter is given null.
					if (anchors.size() > 3) {
						orderList = anchors.subList(0, 3);
						numberList = anchors.subList(3, anchors.size());
					} else {
						orderList = anchors;
					}
					header.setData(orderList);
					adapter.setData(numberList);
				} else {
					com.alsania.utils.Utils.showToast(appContext, message);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A refresh during a load only sets refreshPending; onTaskResult performs the reset and
		// reload.
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		loadAnchors();
	}

	@Override
	public void loadData() {

	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept so onScroll can ignore the callbacks that arrive while the list is idle, such as
		// those from layout changes.
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer rows. For example, with 1 header, 20 items
		// and 1 footer the total is 22, so first 16 plus 6 visible gives 21, the last index, and
		// triggers the next page.
		int bottomItem = firstVisibleItem + visibleItemCount - 1;
		
		if (scrollState != SCROLL_STATE_IDLE && bottomItem == totalItemCount - 1) {
			if (hasMore && !loading) {
				loadAnchors();
			}
		}
		if (listView.getChildAt(0) != null) {
			// show the title bar once the first item has scrolled past the top
			int headerTop = listView.getChildAt(0).getTop();
			if (headerTop < 0) {
				titleView.setVisibility(View.VISIBLE);
			}else{
				titleView.setVisibility(View.GONE);
			}
		}
	}

}
