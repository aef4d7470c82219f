/*
 * Searches users by keyword, lists them page by page and opens a user's card on tap. loadUsers
 * queues request 1007 with addTask, and the answer comes back through the handler into refresh.
 * refresh appends the page, advances startIndex and decides from the page size whether more exist.
 * loading keeps one request in flight, and a first-page request made meanwhile is held in
 * reloadPending and sent once the running one answers.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.UserListAdapter;
import com.alsania.data.FriendInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener {
    private EditText searchEdit;
    private PullToRefreshView refreshView;
    private ListView listView;
    private View footerView;
    private LoadingMoreView footerHelper;
    private UserListAdapter userAdapter;
    private ArrayList<FriendInfo> users = new ArrayList<FriendInfo>();
    /**
     * Cleared when a page comes back shorter than pageSize or empty; the scroll listener only
     * loads while it is true.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    // Set when a first-page load is asked for while another request is still running.
    private boolean reloadPending = false;
    private TextView tabTitle;
    private int pageSize = 20;
    /**
     * Offset of the next page. It advances by each page's size and is reset to 0 by a pull or the
     * search button.
     */
    private int startIndex = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        init();
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        searchEdit = (EditText) findViewById(R.id.et_search_key);
        searchEdit.setHint(R.string.search_hint_user);
        tabTitle = (TextView) findViewById(R.id.tv_search_tab);
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        findViewById(R.id.btn_nav_right).setOnClickListener(this);
        findViewById(R.id.search_edit_close).setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_search);
        listView = (ListView) findViewById(R.id.lv_search_content);
        footerHelper = new LoadingMoreView(this);
        footerView = footerHelper.createView();
        TextView hintView = (TextView) footerView.findViewById(R.id.tv_search_no_hint);
        hintView.setText(R.string.search_not_find_user);
        listView.addFooterView(footerView);
        userAdapter = new UserListAdapter(this, users);
        listView.setAdapter(userAdapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past users.size() are the footer row, so tapping it opens
                // nothing.
                if (users != null && users.size() > 0 && position < users.size()) {
                    int uid = users.get(position).getUid();
                    Intent intent = new Intent();
                    intent.putExtra("id", uid);
                    intent.setClass(SearchUserActivity.this, CardActivity.class);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new OnScrollListener() {
            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The stored state starts at SCROLL_STATE_IDLE, so only callbacks during a user
                // scroll or fling can trigger a load.
                if (scrollState == SCROLL_STATE_IDLE) {
                    return;
                }
                // Totals include the footer. With 20 rows plus the footer, first 9 and 12 visible
                // give 9 + 12 - 1 = 20 = 21 - 1, so the footer is showing and the next page is
                // asked for.
                boolean loadMore = firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1;
                if (loadMore && hasMore && !loading) {

                    loadUsers();
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(this);
    }

    /**
     * Sends the request for startIndex only if none is pending. An empty trimmed keyword just
     * shows a toast and stops the pull indicator.
     */
    private void loadUsers() {
        if (!loading) {
            String keyword = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                Utils.showToast(this, R.string.content_cannot_benull);
                refreshView.finishHeaderRefresh();
                return;
            }
            if (startIndex == 0) {
                footerHelper.setState(0);
            } else {
                footerHelper.setState(1);
            }
            loading = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            // The map is filled after the task is built; addTask receives it with all three
            // values.
            TaskRequest task = new TaskRequest(1007, map);
            map.put("recordnum", pageSize);
            map.put("startindex", startIndex);
            map.put("keyword", keyword);
            addTask(task, this, handler);
        } else if (startIndex == 0) {
            reloadPending = true;
        }
    }

    /**
     * Handles task results from the handler as (request id, result map, arg1).
     */
    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        refreshView.finishHeaderRefresh();
        // loading is cleared before the pending check so the deferred loadUsers below is not
        // refused.
        loading = false;
        int requestID = (Integer) params[0];
        if (reloadPending) {
            // The running response is dropped and the first page is requested instead.
            reloadPending = false;
            startIndex = 0;
            loadUsers();
            return;
        }
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map != null) {
            int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            switch (requestID) {
                case 1007:// 用户搜索
                    if (statusCode == 0) {
                        tabTitle.setVisibility(View.VISIBLE);
                        tabTitle.setText("搜索结果");
                        List<FriendInfo> list = (List<FriendInfo>) map.get("friends");
                        // A first-page answer replaces the list; later pages append.
                        if (startIndex == 0) {
                            users.clear();
                        }
                        if (list == null || list.isEmpty()) {
                            hasMore = false;
                        } else {
                            users.addAll(list);
                            // A full page of 20 means more may follow. A page of 7 ends paging,
                            // with startIndex at its old value plus 7.
                            if (list.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex = startIndex + list.size();
                        }
                        if (hasMore) {
                            footerHelper.setState(0);
                        } else {
                            // With nothing found at all, the result title is hidden and the footer
                            // switches to state 4.
                            if (users != null && users.size() > 0) {
                                footerHelper.setState(2);
                            } else {
                                tabTitle.setVisibility(View.GONE);
                                footerHelper.setState(4);
                            }
                        }
                        userAdapter.setData(users);
                    } else {
                        // On an error status the list and paging state stay as they were.
                        Utils.showToast(SearchUserActivity.this, message);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // If a request is running, loadUsers defers this first-page load through reloadPending.
        startIndex = 0;
        loadUsers();
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_nav_left:
                onBackPressed();
                break;
            case R.id.btn_nav_right:// 搜索
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Same first-page reload as a pull, done after the keyboard is hidden.
                startIndex = 0;
                loadUsers();
                break;
            case R.id.search_edit_close:
                // Only the text is cleared; the results on screen stay until the next search.
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }

}
