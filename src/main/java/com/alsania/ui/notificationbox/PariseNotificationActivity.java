/*
 * Shows a paged list of FriendInfo entries fetched with request 10018, type "praisephoto", for the
 * logged-in user. A pull on the header resets paging and asks for the first page. Scrolling to the
 * last row asks for the next page. Answers arrive in refresh, which appends the rows, advances
 * offset and sets hasMore from the page size. The loading flag keeps one request in flight. A pull
 * during a request sets pendingRefresh, so that request's answer is discarded and the first page
 * is requested instead.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.PraiseAdapter;
import com.alsania.data.FriendInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PariseNotificationActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener{
    private Button leftButton;
    private TextView titleView;

    private ListView listView;
    private PraiseAdapter adapter;
    private PullToRefreshView refreshView;
    /**
     * Last state from the scroll listener. onScroll loads more only while it is not idle, so
     * laying out a short list does not trigger a load by itself.
     */
    private int scrollState;
    private LoadingMoreView footerLoader;
    private View footerView;

    /**
     * Shared with PraiseAdapter. refresh changes it in place and then notifies the adapter.
     */
    private List<FriendInfo> items = new ArrayList<FriendInfo>();
    /**
     * startindex for the next request, equal to the number of rows loaded since the last reset.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Becomes false once a page comes back shorter than pageSize. Only a header pull sets it back
     * to true.
     */
    private boolean hasMore = true;
    /**
     * True from the moment loadMore sends a request until refresh receives any answer.
     */
    private boolean loading = false;
    /**
     * Set when a header pull arrives while a request is in flight.
     */
    private boolean pendingRefresh = false;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notification_act);
        init();
        // The list opens with the header refresh already showing.
        refreshView.startHeaderRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void init() {
        //初始化标题栏
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(getResources().getString(R.string.prase_me));
        leftButton.setOnClickListener(backClickListener);



        footerLoader = new LoadingMoreView(this);
        footerView = footerLoader.createView();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_system_notification);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        adapter = new PraiseAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                PariseNotificationActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares the last visible position with the last index, footer included.
                // Example: with 20 rows plus the footer, totalItemCount is 21. Then first 12 and
                // visible 9 give 12+9-1 = 20 = 21-1, so loadMore runs, and it checks hasMore and
                // loading itself.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void addTask(TaskRequest taskRequest, Context context) {
        super.addTask(taskRequest, context);
    }

    /**
     * Answer callback. params[0] is the request key and params[1] is the parsed response map,
     * which may be null.
     */
    @Override
    public void refresh(Object... params) {
        // Cleared first, so that the loadMore below and later scrolls can send again.
        loading = false;
        if (pendingRefresh) {
            // A pull-to-refresh arrived while this page was pending; drop it and load the first page.
            pendingRefresh = false;
            // The stale answer is dropped unread. offset is 0 here, so loadMore asks for the first
            // page.
            RequestDispatcher.removeActivity(this);
            loadMore();
            return;
        }
        int key = (Integer) params[0];
        HashMap<String, Object> jsonObject = (HashMap<String, Object>) params[1];

        if (null != jsonObject) {
            int status = (Integer) jsonObject.get(ApiConfig.statusCodeKey);
            String message = (String) jsonObject.get(ApiConfig.messageKey);
            switch (key) {
                case 10018:
                    if (status == ApiConfig.successCode) {
                        // An answer for offset 0 is a first page, so it replaces the old rows
                        // instead of adding to them.
                        if (offset == 0) {
                            items.clear();
                        }
                        List<FriendInfo> newData = (List<FriendInfo>) jsonObject.get("friends");
                        if (newData != null) {
                            items.addAll(newData);
                            // Example: with pageSize 20, a page of 13 rows sets hasMore false and
                            // moves offset from 40 to 53. A page of exactly 20 keeps paging going.
                            if (newData.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            offset += newData.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // On a failed status, the rows, offset and hasMore stay as they were. Only
                        // the message is shown.
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
        // Runs for null answers and other keys as well, so the header refresh always ends.
        updateListState();
        RequestDispatcher.removeActivity(this);
    }

    /**
     * The footer gets state 0 while more pages remain and state 2 at the end. loadMore uses state
     * 1 for pages after the first.
     */
    private void updateListState() {
        refreshView.finishHeaderRefresh();
        if (hasMore) {
            footerLoader.setState(0);
        } else {
            footerLoader.setState(2);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Does nothing while a request is in flight or after the last page. Otherwise it asks for
     * pageSize rows starting at offset.
     */
    private void loadMore() {
        if (hasMore && !loading) {
            loading = true;
            if (offset == 0) {
                footerLoader.setState(0);
            } else {
                footerLoader.setState(1);
            }
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", AppPreferences.loadLoginInfo(this).getUserId());
            params.put("startindex", offset);
            params.put("recordnum", pageSize);
            params.put("type", "praisephoto");
            TaskRequest task = new TaskRequest(10018, params);
            addTask(task, this);
        }
    }
    /**
     * Paging is reset before the loading check, so the pending first-page request starts from
     * zero, and a finished list can load again.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        offset = 0;
        hasMore = true;
        if (loading) {
            pendingRefresh = true;
            return;
        }
        loadMore();
    }
}
