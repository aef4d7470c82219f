/*
 * Shows a paged list of FriendInfo rows from request 10018 of type "profilepraisephoto" for the
 * user whose id comes in the "id" extra, with pull-to-refresh at the top and load-more at the
 * bottom. onCreate reads the extras, init wires the views and listeners, and then a header refresh
 * is started on the refresh view. onHeaderRefresh, registered as its listener, resets paging and
 * calls loadPraiseList. The reply arrives in refresh, which appends rows, advances startIndex and
 * posts message 1 to messageHandler so the adapter redraws. The loading, hasMore and
 * refreshPending flags are shared by these paths so that one page request is in flight at a time,
 * and a refresh made mid-request is replayed once the stale reply comes back.
 */
package com.alsania.ui.relation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.LikeListAdapter;
import com.alsania.data.FriendInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelationPraseActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    private TextView titleView;
    private Button leftButton;
    private PullToRefreshView refreshView;
    /**
     * Backing list handed to the adapter; refresh replaces its contents on a first-page reply and
     * appends on later pages, and item clicks index straight into it.
     */
    private List<FriendInfo> dataList = new ArrayList<FriendInfo>();
    private LikeListAdapter adapter;
    private ListView rankListView;
    /**
     * Offset of the next page to request; grows by the number of rows received, e.g. 0, then 20,
     * then 40 after two full pages, and is reset to 0 by onHeaderRefresh.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Set false once a page comes back shorter than pageSize or without a list, which stops
     * loadPraiseList until a header refresh sets it true again.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a request is queued until refresh runs; it keeps scroll events from
     * queuing duplicate page requests.
     */
    private boolean loading = false;
    /**
     * Records that a header refresh was asked for while a request was still pending, so refresh
     * can discard that reply and request the first page.
     */
    private boolean refreshPending = false;
    private LoadingMoreView loadingFooterHelper;
    private View footerView;
    /**
     * Last scroll state reported by the list; onScroll only loads more while the list is being
     * scrolled, not on layout passes at rest.
     */
    private int scrollState;
    private Bundle extras;
    private int targetUserId;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relation_prase_tab);
        extras = getIntent().getExtras();
        // Bundle.getInt yields 0 when "id" is absent; the extras bundle itself is used without a
        // null check.
        targetUserId = extras.getInt("id");
        if (extras.containsKey("userId")) {
            userId = extras.getInt("userId");
        }
        init();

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


    /**
     * Returns at once when the end was reached or a request is pending; otherwise marks loading
     * and queues request 10018, whose reply comes back through refresh.
     */
    private void loadPraiseList(int uid, int startindex, int recordnum) {
        if (!hasMore) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // Footer state 0 for the first page and 1 for a later page, so the footer shows loading
        // only when appending.
        if (startindex == 0) {
            loadingFooterHelper.setState(0);
        } else {
            loadingFooterHelper.setState(1);
        }
        HashMap<Object, Object> param = new HashMap<Object, Object>();
        param.put("fuid", uid);
        param.put("type", "profilepraisephoto");
        param.put("startindex", startindex);
        param.put("recordnum", recordnum);
        TaskRequest request = new TaskRequest(10018, param);
        addTask(request, this);

    }

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(new BackClickListener());
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        // Title reads as "me" when the logged-in user is the one being viewed, otherwise as
        // "them".
        if (AppPreferences.loadLoginInfo(this).getUserId() == targetUserId) {
            titleView.setText(R.string.prase_me);
        } else {
            titleView.setText(R.string.prase_ta);
        }

        loadingFooterHelper = new LoadingMoreView(this);
        footerView = loadingFooterHelper.createView();

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_relation_prase);
        rankListView = (ListView) findViewById(R.id.lv_relation_prase_rank);
        // The footer is added before setAdapter, which older Android ListView versions require.
        rankListView.addFooterView(footerView);
        refreshView.setOnHeaderRefreshListener(this);
        adapter = new LikeListAdapter(this, dataList);
        rankListView.setAdapter(adapter);
        rankListView.setOnItemClickListener(new ItemClickListener());
        adapter.notifyDataSetChanged();
        rankListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                RelationPraseActivity.this.scrollState = scrollState;
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: first visible 15 and 6 visible makes last position 20; with 21 items
                // (20 rows plus the footer) that equals total minus 1, so the next page at
                // startIndex is requested.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastPosition = firstVisibleItem + visibleItemCount - 1;
                    if (lastPosition == totalItemCount - 1) {
                        loadPraiseList(targetUserId, startIndex, pageSize);
                    }
                }

            }

        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // Cleared first so the first-page request made below is not blocked by the loading guard.
        loading = false;
        int key = (Integer) params[0];
        if (key == 10018 && refreshPending) {
            // A header refresh came while this page was pending, so its rows are dropped and the
            // first page is requested now.
            refreshPending = false;
            // Stale page reply: detaches as the normal path does, then asks for page 0 again,
            // whose reply clears the list since startIndex is already 0.
            RequestDispatcher.removeActivity(this);
            loadPraiseList(targetUserId, 0, pageSize);
            return;
        }
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        Message msg;
        if (data != null) {
            int rs = (Integer) data.get(ApiConfig.statusCodeKey);
            String desc = (String) data.get(ApiConfig.messageKey);
            switch (key) {
                case 10018:
                    if (rs == ApiConfig.successCode) {
                        // A zero startIndex means this reply is the first page, so older rows are
                        // replaced instead of appended.
                        if (startIndex == 0) {
                            dataList.clear();
                        }
                        List<FriendInfo> list = (List<FriendInfo>) data.get("friends");
                        if (list != null) {
                            dataList.addAll(list);
                            // A short page ends paging, e.g. 13 rows for a pageSize of 20 sets
                            // footer state 2 and hasMore false; exactly 20 keeps paging on.
                            if (list.size() < pageSize) {
                                loadingFooterHelper.setState(2);
                                hasMore = false;
                            } else {
                                loadingFooterHelper.setState(0);
                                hasMore = true;
                            }
                            // Advanced by the rows actually received, so the next request starts
                            // right after the last row shown.
                            startIndex += list.size();
                            msg = new Message();
                            msg.what = 1;
                            messageHandler.sendMessage(msg);
                        } else {
                            loadingFooterHelper.setState(2);
                            hasMore = false;
                        }
                    } else {
                        // On a failed status only the server message is shown; startIndex and
                        // hasMore stay as they were.
                        Utils.showToast(this, desc);
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs for every key and for a null reply, so the header spinner stops even when the load
        // failed.
        refreshView.finishRefresh(System.currentTimeMillis());
        RequestDispatcher.removeActivity(this);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reset before loading because loadPraiseList returns at once when hasMore is false. If a
        // request is still pending, its reply is dropped and the first page is requested then.
        startIndex = 0;
        hasMore = true;
        // If a request is already pending, loadPraiseList below returns without sending, and
        // refresh resends once that reply arrives.
        refreshPending = loading;
        loadPraiseList(targetUserId, 0, pageSize);
    }

    /**
     * Redraws the list when message 1 arrives; refresh posts it after adding rows.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_nav_left) {
                RelationPraseActivity.this.finish();
            }
        }

    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps on positions past the data rows, e.g. the footer at position
            // dataList.size().
            if (null == dataList || dataList.size() <= 0 || position >= dataList.size()) {
                return;
            } else {
                FriendInfo info = dataList.get(position);
                Intent intent = new Intent(RelationPraseActivity.this, CardActivity.class);
                // Opens the profile card of the tapped friend by uid.
                intent.putExtra("id", info.getUid());
                startActivity(intent);
            }

        }

    }
}
