/*
 * Drives a search screen where typing in the edit box swaps the keyword history and a two-column
 * recommended-room grid for a paged result list. Each non-empty edit restarts the search from the
 * first page. searchRooms sends one request at a time, guarded by loading, and stamps it with
 * searchGeneration so that onSearchResult only sees the answer to the newest search. startIndex
 * and hasMore carry the paging state from one page to the next. Follow requests go through addTask
 * with id 10052 and come back on the handler into refresh, which redraws the list footer and
 * notifies the adapter.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alsania.adapter.AnchorSearchAdapter;
import com.alsania.adapter.UserSearchAdapter;
import com.alsania.show.adapter.AttentionRoomAdapter;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.data.OnlineUser;
import com.alsania.data.SearchMemberRequest;
import com.alsania.data.SearchRoomRequest;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.show.view.MSearchHistoryView;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Search screen for rooms (searchType 1, the default) or users (searchType 2). It shows the
 * keyword history and a recommended-room grid until text is entered, then a paged result list.
 * Only the latest search request is handled, guarded by loading.
 */
public class SearchRoomActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener {
	private EditText searchEdit;
	private LinearLayout historyLayout;
	private RelativeLayout resultLayout;
	private MSearchHistoryView historyView;
	private TextView clearHistoryView;
	private ListView listView;
	private PullToRefreshView refreshView;
	private View footerView;
	private LoadingMoreView footerHelper;
	private String hint;
	/**
	 * Rows of the current search. A first-page answer clears it, and later pages append to it; the
	 * user adapter is constructed over this list.
	 */
	private ArrayList<OnlineUser> results = new ArrayList<OnlineUser>();
	private AnchorSearchAdapter anchorAdapter;
	private UserSearchAdapter userAdapter;
	/**
	 * Set from the server's is_next flag after each page; the scroll listener only asks for
	 * another page while it is true.
	 */
	private boolean hasMore = true;
	/**
	 * True from the moment a search is sent until its answer is handled or a newer search
	 * supersedes it; requestFollow also refuses to queue anything while it is set.
	 */
	private boolean loading = false;
	private DialogBuilder clearHistoryDialog;// 清除历史记录dialog
	private List<String> historyKeywords = new ArrayList<String>();
	/**
	 * Offset sent as startindex. It advances by the size of each returned page, so after two full
	 * pages of 20 it is 40, and it goes back to 0 for every new search.
	 */
	private int startIndex = 0;
	/**
	 * Bumped for each new search; a response whose captured generation no longer matches this
	 * value is dropped.
	 */
	private int searchGeneration = 0;
	/**
	 * Delivers addTask results to refresh as (what, obj, arg1); onDestroy clears this field, so
	 * messages arriving afterwards return before touching any view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(handler == null){
				return;
			}
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};
	/**
	 * Read from the intent extra: 1 selects the room endpoint and anchor adapter, 2 the user
	 * endpoint and adapter.
	 */
	private int searchType = 1;
	private String emptyHint;
	private RecyclerView recommendRecycler;
	private SmartRefreshLayout smartRefresh;
	private TextView cancelView;
	private AttentionRoomAdapter recommendAdapter;
	/**
	 * Backing list of the recommended-room grid; the item click reads its entries by position.
	 */
	private ArrayList<AttentionRoomInfo> roomList;
	private ImageView closeButton;
	private RelativeLayout historyContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_room);
		Intent intent = getIntent();
		hint = intent.getStringExtra("hint");
		searchType = intent.getIntExtra("searchType", 1);
		init();
		initData();
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		roomList=new ArrayList<>();
		closeButton = findViewById(R.id.search_edit_close);
		searchEdit = (EditText) findViewById(R.id.et_search_key);
		searchEdit.setHint(hint);
		// Returns true for every editor action, so the keyboard's own handling is always consumed;
		// only the search action submits.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchSubmit(v);
				}
				return true;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty edit restarts the search from the first page. A request still in
				// flight is superseded and its response is ignored.
				if (searchEdit.getText() != null && searchEdit.getText().toString().length() > 0 ) {
					historyLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.VISIBLE);
					searchGeneration++;
					// Clearing loading is what lets searchRooms below send the new request while
					// the superseded one is still pending.
					loading = false;
					startIndex = 0;
					searchRooms();
				} else {
					// Empty text shows the history and recommendations again; the rows and the
					// generation are left as they are.
					historyLayout.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);

				}
			}
		});
		// These views are looked up after the text watcher is registered, which works because the
		// watcher only runs on a later edit.
		historyLayout = (LinearLayout) findViewById(R.id.ll_history);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
		clearHistoryView = (TextView) findViewById(R.id.tv_clear_history);
		clearHistoryView.setOnClickListener(this);
		historyView = (MSearchHistoryView) findViewById(R.id.m_search_view);
		historyView.setMyOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				String keyword = textView.getText().toString();
				// setText fires the text watcher, which already bumps the generation and starts a
				// search, so the call below normally returns at once because loading is set.
				searchEdit.setText(keyword);
				searchEdit.setSelection(keyword.length());
				startIndex = 0;
				searchRooms();
			}
		});
		historyContainer = (RelativeLayout) findViewById(R.id.rlv_room_search_history);
		smartRefresh = (SmartRefreshLayout)findViewById(R.id.recommend_refresh);
		recommendRecycler = (RecyclerView)findViewById(R.id.recommend_recycler);
		cancelView = (TextView)findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		/*搜索结果列表*/
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_search);
		listView = (ListView) findViewById(R.id.lv_search_content);
		footerHelper = new LoadingMoreView(this);
		footerView = footerHelper.createView();
		listView.addFooterView(footerView);
		// searchType 2 gets the user adapter and its empty text; any other value gets the anchor
		// adapter.
		if (searchType == 2) {
			userAdapter = new UserSearchAdapter(this, this, this, results);
			listView.setAdapter(userAdapter);
			emptyHint = getResources().getString(R.string.search_not_find_user);
		} else {
			emptyHint = getResources().getString(R.string.search_not_find_anchor);
			anchorAdapter = new AnchorSearchAdapter(this, this, results);
			listView.setAdapter(anchorAdapter);
		}
		TextView hintView = (TextView) footerView.findViewById(R.id.tv_search_no_hint);
		hintView.setText(emptyHint);
		listView.setOnScrollListener(new OnScrollListener() {
			int scrollState;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The stored state starts as 0, SCROLL_STATE_IDLE, so callbacks before any touch
				// scroll are ignored and paging only starts from a user scroll or fling.
				if (scrollState == SCROLL_STATE_IDLE) {
					return;
				}
				// Totals include the footer row. With 20 rows plus the footer, first 10 and 11
				// visible give 10 + 11 - 1 = 20 = 21 - 1, so the footer is in view and the next
				// page is requested.
				boolean loadMore = firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1;
				if (loadMore && hasMore && !loading) {
					searchRooms();
				}
			}
		});
		refreshView.setOnHeaderRefreshListener(this);
		recommendAdapter = new AttentionRoomAdapter(R.layout.layout_search_recommend_item, roomList, this);
		// A tap passes the chosen room's id, replay id, large avatar and context map to the room
		// launcher.
		recommendAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
				AudioShowLauncher.enterRoomWithContext(SearchRoomActivity.this, roomList.get(position).roomid,roomList.get(position).replay_id, roomList.get(position).big_avatar, roomList.get(position).getContextMap());
			}
		});
		// Two-column vertical grid; pull refresh and load-more are switched off, so only the
		// single request from initData fills it.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recommendRecycler.setLayoutManager(layoutManager);
		recommendRecycler.setAdapter(recommendAdapter);
		smartRefresh.setEnableRefresh(false);
		smartRefresh.setEnableLoadMore(false);

		// The history block is shown only when stored keywords exist.
		historyKeywords = AppPreferences.getSearchHistory();
		if(historyKeywords != null  && historyKeywords.size() > 0){
			historyView.setData(historyKeywords);
			historyContainer.setVisibility(View.VISIBLE);
		}else{
			historyContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		loadRecommendRooms();
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull always starts a fresh first page: the generation bump makes any pending answer
		// stale, and clearing loading lets searchRooms send at once.
		startIndex = 0;
		hasMore = true;
		searchGeneration++;
		loading = false;
		searchRooms();
	}

	/**
	 * 搜索关键词的主播或用户
	 */
	private void searchRooms() {
		// While a request is pending this call does nothing, so scroll loads and repeated submits
		// cannot overlap.
		if (!loading) {
			String keyword = searchEdit.getText().toString().trim();
			// The trimmed keyword goes through Utils.cleanKeyword; if nothing is left the user
			// gets a toast and any running pull-to-refresh is stopped.
			keyword = Utils.cleanKeyword(keyword);
			if (TextUtils.isEmpty(keyword)) {
				Utils.showToast(this, R.string.content_cannot_benull);
				refreshView.finishHeaderRefresh();
				return;
			}
			// The first page uses footer state 0, later pages state 1.
			if (startIndex == 0) {
				footerHelper.setState(0);
			} else {
				footerHelper.setState(1);
			}
			// This is cleared in onSearchResult or when the text changes. Until then, scroll loads,
			// new searches and follow requests are ignored.
			loading = true;
			// Captured so the callback can tell whether a newer search has started since this one
			// was sent.
			final int generation = searchGeneration;
			if (searchType == 1) {
				RequestParams params = new RequestParams();
				String url = HttpRequest2.buildUrl("v2/homepage/searchroom", 1);
				// Room search puts the keyword and paging values in the query string of a GET,
				// with pages of 20.
				url = url + "&keyword=" + keyword + "&startindex=" + startIndex + "&recordnum=20";
				SearchRoomRequest parser = new SearchRoomRequest();
				new HttpRequest2(url, params, parser, this).get(new OnRequestFinishListener() {
					@Override
					public void onRequestFinish(HttpRequest2 request, Object result) {
						HashMap<Object, Object> map = (HashMap<Object, Object>) result;
						// A stale answer is dropped without clearing loading, because the newer
						// search has already set loading for its own request.
						if (generation == searchGeneration) {
							onSearchResult(map);
						}
					}
				});
			} else {
				RequestParams params = new RequestParams();
				// User search posts the same values as form parameters and adds type and isUser,
				// both 1.
				String url = HttpRequest2.buildUrl(ApiConfig.searchUserScript, 0);
				SearchMemberRequest parser = new SearchMemberRequest();
				params.put("keyword",keyword);
				params.put("type",1);
				params.put("isUser",1);
				params.put("startindex",startIndex);
				params.put("recordnum",20);
				new HttpRequest2(url, params, parser, this).post(new OnRequestFinishListener() {
					@Override
					public void onRequestFinish(HttpRequest2 request, Object result) {
						HashMap<Object, Object> map = (HashMap<Object, Object>) result;
						if (generation == searchGeneration) {
							onSearchResult(map);
						}
					}
				});
			}
		}
	}

	/**
	 * Fetches the recommended rooms once. On statuscode 0 the grid list is cleared and refilled
	 * from data.entities, and the adapter is notified only when at least one room was parsed; any
	 * other result is ignored.
	 */
	private void loadRecommendRooms(){
		RequestParams params = new RequestParams();
		String url = HttpRequest2.buildUrl("v2/homepage/guessyoulike", 1);
		RequestOptions parser = new RequestOptions(1);
		new HttpRequest2(url, params, parser, this).get(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object result) {
				if (result instanceof JSONObject) {
					JSONObject object = (JSONObject) result;
					int statusCode = object.optInt("statuscode");
					object.optString("message");
					if (statusCode == 0) {
						roomList.clear();
						JSONObject jsonObject = object.optJSONObject("data");
						if (jsonObject != null) {
							ArrayList<AttentionRoomInfo> livingRooms = AttentionRoomInfo.json2Bean(jsonObject, "entities", null);
							if (livingRooms != null && livingRooms.size() > 0) {
								roomList.addAll(livingRooms);
								recommendAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Hides the keyboard and asks for the first page; if typing already started a search, loading
	 * turns this call into a no-op. The raw, untrimmed text is then added to the history view
	 * unless an exact match is stored in preferences.
	 */
	private void onSearchSubmit(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		startIndex = 0;
		searchRooms();
		String text = searchEdit.getText().toString();
		if(!TextUtils.isEmpty(text)){
			if(historyContainer.getVisibility() != View.VISIBLE){
				historyContainer.setVisibility(View.VISIBLE);
			}
			List<String> historyList = AppPreferences.getSearchHistory();
			boolean flag = true;
			if(historyList != null && historyList.size() > 0 ){
				// Linear scan over the stored keywords; only an exact, case-sensitive match counts
				// as a duplicate.
				for (int i = 0; i < historyList.size(); i++) {
					if(text.equals(historyList.get(i))){
						flag = false;
					}
				}
			}
			if (flag) {
				historyView.addHistory(searchEdit.getText().toString());
			}
		}
	}

	/**
	 * Stops the pull indicator and clears loading first, so even an error answer lets the next
	 * search go out.
	 */
	private void onSearchResult(HashMap<Object, Object> map) {
		refreshView.finishHeaderRefresh();
		loading = false;
		if (map != null) {
			int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			if (statusCode == 0) {
				List<OnlineUser> list = (List<OnlineUser>) map.get("members");
				// A first-page answer replaces the old rows; later pages append.
				if (startIndex == 0) {
					results.clear();
				}
				if (list != null && !list.isEmpty()) {
					results.addAll(list);
					// Advances by the rows actually received, so 0 plus 20 gives 20 for the next
					// request; an empty page leaves it unchanged.
					startIndex = startIndex + list.size();
				}
				// is_next of 1 means more pages; any other value ends paging.
				int is_next = ((Integer) map.get("is_next"));
				if (is_next == 1) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				if (hasMore) {
					footerHelper.setState(0);
				} else {
					// When no pages remain, the footer shows state 2 below real rows, or the empty
					// picture with emptyHint when the search found nothing.
					if (results != null && results.size() > 0) {
						footerHelper.setState(2);
					} else {
						footerHelper.showEmptyWithSize(R.drawable.icon_no_search_result, emptyHint, DensityUtils.dpToPx(110f), DensityUtils.dpToPx(110f), 167);
					}
				}
				// The anchor adapter is handed the list, while the user adapter, built over
				// results, is only notified.
				if (searchType == 1) {
					anchorAdapter.setData(results);
				} else {
					userAdapter.notifyDataSetChanged();
				}
			} else {
				// On an error status the rows are kept, the footer shows the empty picture and the
				// server message is toasted.
				footerHelper.showEmpty(R.drawable.fish_nothing, emptyHint, 167);
				Utils.showToast(SearchRoomActivity.this, message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped for every button routed here, including the
		// clear-history dialog buttons.
		if (Utils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.search_edit_close:
				// Clearing the text lets the text watcher switch back to the history view.
				searchEdit.setText("");
				break;
			case R.id.tv_clear_history:// 清除历史记录
				showClearHistoryDialog();
				break;
			case R.id.tv_clear_confirm:// 清除历史记录确定
				// Confirm hides the history block and clears both the stored keywords and the
				// view.
				clearHistoryDialog.dismiss();
				historyContainer.setVisibility(View.GONE);
				AppPreferences.clearSearchHistory();
				historyView.clearHistory();
				break;
			case R.id.tv_clear_cancel:// 清除历史记录取消
				clearHistoryDialog.dismiss();
				break;
			case R.id.tv_cancel:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	public void refresh(Object... params) {
		// A follow answer (10052) leaves loading alone, so a search sent while the follow was
		// pending stays guarded.
		if ((Integer) params[0] != 10052) {
			loading = false;
		}
		refreshView.finishHeaderRefresh();
		int requestID = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null) {
			int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			if (requestID == 10052) {
				// For these two status codes the header refresh is also started before the message
				// is toasted; other codes only toast.
				if (statusCode == ApiConfig.reservedIntA || statusCode == -770) {
					refreshView.startHeaderRefresh();
					Utils.showToast(SearchRoomActivity.this, message);
				} else {
					Utils.showToast(SearchRoomActivity.this, message);
				}
			}
			// Runs for every non-null result, redrawing the footer from hasMore and notifying the
			// adapter.
			refreshList();
		}
	}

	private void refreshList() {
		if (hasMore) {
			footerHelper.setState(0);
		} else {
			footerHelper.setState(2);
		}
		if (searchType == 1) {
			anchorAdapter.notifyDataSetChanged();
		} else {
			userAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 关注或取消关注
	 *
	 * @param type     操作类型
	 * @param fuid     被关注人的id
	 * @param position 未使用
	 */
	public void requestFollow(int type, int fuid, int position) {
		// A follow is queued only while no search is pending, and its answer arrives in refresh as
		// request 10052 through the handler.
		if (!loading) {
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", fuid);
			map.put("type", type);
			TaskRequest taskRequest = new TaskRequest(10052, map);
			addTask(taskRequest, this, handler);
		}
	}

	/**
	 * 显示清楚历史的dialog
	 */
	private void showClearHistoryDialog() {
		// A new dialog is built on each call; its cancel and confirm buttons route back to
		// onClick, which dismisses the dialog stored here.
		clearHistoryDialog = new DialogBuilder();
		clearHistoryDialog.setCancelOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_clear_history_dialog, null);
		TextView cancelView = (TextView) view.findViewById(R.id.tv_clear_cancel);
		TextView confirmView = (TextView) view.findViewById(R.id.tv_clear_confirm);
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		clearHistoryDialog.showDialog(this, view, 1f, Gravity.CENTER, DensityUtils.dpToPx(255f), DensityUtils.dpToPx(128f), R.style.dialog_transparent);
	}

	/**
	 * Same history step as onSearchSubmit without starting a search: the history block is made
	 * visible and the raw text is added unless it is already stored.
	 */
	public void saveSearchHistory(){
		String text = searchEdit.getText().toString();
		if(!TextUtils.isEmpty(text)){
			if(historyContainer.getVisibility() != View.VISIBLE){
				historyContainer.setVisibility(View.VISIBLE);
			}
			List<String> historyList = AppPreferences.getSearchHistory();
			boolean flag = true;
			if(historyList != null && historyList.size() > 0 ){
				for (int i = 0; i < historyList.size(); i++) {
					if(text.equals(historyList.get(i))){
						flag = false;
					}
				}
			}
			if (flag) {
				historyView.addHistory(searchEdit.getText().toString());
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the field makes handleMessage return early for any task result delivered after
		// destruction.
		handler = null;
		super.onDestroy();
	}
}
