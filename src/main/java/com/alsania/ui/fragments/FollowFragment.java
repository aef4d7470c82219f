/*
 * Shows a paged list of users for one user id, loaded 20 at a time through task 10015 and extended
 * as the list is scrolled to its end. loadData restarts from index 0 and loadPage sends one
 * request at a time; replies come through handler to onTaskResult, which clears the list on the
 * first page, appends, advances startIndex and decides whether more pages exist. Subclasses change
 * the list type and follow buttons through listType and showFollowButtons, and can handle their
 * own tasks by overriding onTaskResult.
 */
package com.alsania.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.PraiseAdapter2;
import com.alsania.data.FriendInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 某个用户关注的人（10015，type 2），滑到底部加载下一页。
 */
public class FollowFragment extends BaseFragment {
    protected static final int PAGE_SIZE = 20;

    protected int fuid;
    /**
     * Shared with the adapter and with FansFragment, which edits rows in place; its contents
     * change only through clear and addAll, and the field itself is final.
     */
    protected final List<FriendInfo> friends = new ArrayList<>();
    protected PraiseAdapter2 adapter;
    private ListView listView;
    private TextView emptyView;
    private int startIndex;
    private boolean hasMore = true;
    private boolean loading;
    /**
     * Set when loadData is called while a page is in flight, so the refresh runs as soon as that
     * page returns instead of being dropped.
     */
    private boolean refreshPending;

    /**
     * Task replies arrive as messages whose what is the task id and whose obj is the result map.
     */
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onTaskResult(msg.what, msg.obj);
        }
    };

    public static FollowFragment newInstance(int fuid) {
        FollowFragment fragment = new FollowFragment();
        Bundle args = new Bundle();
        args.putInt("fuid", fuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fuid = getArguments().getInt("fuid");
    }

    /** 10015 type: 2 for the people this user follows, 1 for the user's fans. */
    protected int listType() {
        return 2;
    }

    protected boolean showFollowButtons() {
        return false;
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_friend_list, null);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findContentView(R.id.lv_friend_list);
        emptyView = (TextView) findContentView(R.id.tv_friend_list_empty);
        adapter = new PraiseAdapter2(getActivity(), friends, this, showFollowButtons());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is visible; loadPage ignores calls while a page is
                // loading, so a burst of scroll events sends a single request.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore) {
                    loadPage();
                }
            }
        });
        loadData();
    }

    @Override
    public void loadData() {
        if (loading) {
            refreshPending = true;
            return;
        }
        startIndex = 0;
        hasMore = true;
        loadPage();
    }

    private void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        HashMap<Object, Object> map = new HashMap<>();
        map.put("fuid", fuid);
        map.put("startindex", startIndex);
        map.put("type", listType());
        map.put("recordnum", PAGE_SIZE);
        getTaskHost().addTask(new TaskRequest(10015, map), getActivity(), handler);
    }

    protected void onTaskResult(int what, Object obj) {
        HashMap<Object, Object> result = (HashMap<Object, Object>) obj;
        if (what == 10015) {
            // loading is cleared on every 10015 reply, even a null one, so one failed page does
            // not block later loads; a pending refresh discards this reply and reloads from index
            // 0.
            loading = false;
            if (refreshPending && getActivity() != null) {
                refreshPending = false;
                loadData();
                return;
            }
        }
        if (result == null || getActivity() == null) {
            return;
        }
        int status = (Integer) result.get(ApiConfig.statusCodeKey);
        String message = (String) result.get(ApiConfig.messageKey);
        if (what != 10015) {
            return;
        }
        if (status == ApiConfig.reservedIntA) {
            List<FriendInfo> list = (List<FriendInfo>) result.get("friends");
            if (startIndex == 0) {
                friends.clear();
            }
            if (list != null) {
                friends.addAll(list);
                startIndex += list.size();
            }
            // A page shorter than PAGE_SIZE ends paging: 20 rows keep hasMore true, 13 rows set it
            // false, and a null list also stops it.
            hasMore = list != null && list.size() >= PAGE_SIZE;
            emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            Utils.showToast(getActivity(), message);
        }
    }
}
