/*
 * Shows a paged list of the users a given user follows, with pull-to-refresh and load-more, and
 * updates a row's relation when a FOLLOW event asks for a follow or unfollow. Page requests
 * (action 10015) and follow changes (action 10052) go through the host BaseActivity's task queue,
 * and both answers return to one handler that dispatches on the action id. startIndex is shared
 * state: gestures set it before a page request, and the response reads it to replace or append
 * rows and to roll back on failure. position and actionType are saved when a follow request is
 * sent and read when its answer arrives, so they always describe the latest such request.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.alsania.adapter.AdapterListeners;
import com.alsania.adapter.FollowListAdapter;
import com.alsania.data.FriendInfo;
import com.alsania.data.UserInfo;
import com.alsania.event.HistoryRecordEvent;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.StatusBarUtils;
import com.alsania.view.ImmersiveStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFollowFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private BaseActivity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout noFollowLayout;
    private ImageView backImage;
    private ImmersiveStatusBar statusBar;

    private FollowListAdapter adapter;
    private List<FriendInfo> friends;
    /**
     * True only when the last page came back with 20 items; load-more reads it to decide between
     * requesting more and showing the no-more-data footer.
     */
    private boolean hasMore = false;
    private boolean showBack = false;
    private int userId;
    /**
     * Offset of the page being requested, moved in steps of 20 to match the recordnum sent with
     * each request.
     */
    private int startIndex = 0;
    /**
     * Logged-in user, compared with userId to tell the adapter whether the list belongs to that
     * user.
     */
    private UserInfo userManager;
    /**
     * Saved by updateFollowState and read by the 10052 branch of handleResponse.
     */
    private int position;
    private int actionType;

    /**
     * onCreate reads the values back from the arguments under the same "showBack" and "id" keys.
     */
    public static HomeFollowFragment newInstance(boolean showBack, int userId) {
        HomeFollowFragment fragment = new HomeFollowFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBack", showBack);
        args.putInt("id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so FOLLOW events reach onEvent for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        Bundle args = getArguments();
        showBack = args.getBoolean("showBack");
        userId = args.getInt("id");

        // initViews and reloadForUser call getUserId on this value.
        userManager = AppPreferences.loadLoginInfo(context);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_home_follow, null);
    }

    @Override
    protected void initViews() {
        // The same list instance is handed to the adapter, so clearing or appending here followed
        // by notifyDataSetChanged redraws the rows.
        friends = new ArrayList<>();
        refreshLayout = (SmartRefreshLayout) findContentView(R.id.follow_smartRefresh);
        recyclerView = (RecyclerView) findContentView(R.id.follow_recycler);
        noFollowLayout = (LinearLayout) findContentView(R.id.ll_no_follow);
        backImage = (ImageView) findContentView(R.id.iv_follow_back);
        backImage.setOnClickListener(this);
        backImage.setVisibility(showBack ? View.VISIBLE : View.GONE);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // Load the next page
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: after a full first page hasMore is true, so startIndex becomes 20 and
                // the next request asks for the second page.
                if (hasMore) {
                    startIndex = startIndex + 20;
                    requestFollowList(userId);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            // Reload from the first page
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                startIndex = 0;
                requestFollowList(userId);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The flag compares the shown user with the logged-in user; reloadForUser sets it again.
        adapter = new FollowListAdapter(context, friends, userId == userManager.getUserId());
        adapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                FriendInfo friendInfo = friends.get(position);
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", friendInfo.getUid());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // First page, sent with startIndex 0 as soon as the views exist.
        requestFollowList(userId);
        statusBar = (ImmersiveStatusBar) findContentView(R.id.status_bar);
        refreshStatusBar();
    }

    /**
     * recordnum must stay equal to the step of 20 used for startIndex and to the size test in
     * handleResponse, or pages would overlap or be skipped.
     */
    private void requestFollowList(int friendUid) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("fuid", friendUid);
        map.put("startindex", startIndex);
        map.put("type", 2);
        map.put("recordnum", 20);
        TaskRequest request = new TaskRequest(10015, map);
        // The answer comes back through handler and reaches handleResponse.
        activity.addTask(request, context, handler);
    }

    /**
     * params holds the action id, the response map and msg.arg1, which is not read. Both spinners
     * are stopped whichever gesture started the request.
     */
    private void handleResponse(Object... params) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        RequestDispatcher.removeActivity(activity);
        int actionId = (Integer) params[0];
        HashMap<String, Object> data = (HashMap<String, Object>) params[1];
        if (data != null) {
            int statusCode = (Integer) data.get(ApiConfig.statusCodeKey);
            String msg = (String) data.get(ApiConfig.messageKey);
            switch (actionId) {
                case 10015:
                    if (statusCode == ApiConfig.successCode) {
                        List<FriendInfo> temp = (List<FriendInfo>) data.get("friends");
                        // Offset 0 means a first load, refresh or user switch, so old rows are
                        // replaced; any other offset appends.
                        if (startIndex == 0) {
                            friends.clear();
                        }
                        friends.addAll(temp);
                        // Example: a page of 13 sets hasMore false, so the next load-more ends at
                        // once; a page of exactly 20 sets it true, and if nothing is left the next
                        // request returns 0 items and clears it.
                        if (temp.size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        if (friends.size() > 0) {
                            noFollowLayout.setVisibility(View.GONE);
                        } else {
                            noFollowLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed first page empties the list and shows the empty view. A failed
                        // later page keeps the loaded items and steps the offset back.
                        if (startIndex > 0) {
                            startIndex = startIndex - 20;
                        } else {
                            friends.clear();
                            adapter.notifyDataSetChanged();
                            noFollowLayout.setVisibility(View.VISIBLE);
                        }
                        Utils.showToast(activity, msg);
                    }
                    break;
                case 10052:
                    // Status -770 is handled like success here, so the row's relation is changed
                    // for it too.
                    if (statusCode == ApiConfig.successCode || statusCode == -770) {
                        // Update the relation of the item after a follow (1) or unfollow (2)
                        int friendState = friends.get(position).getRelation();
                        switch (actionType) {
                            // Example: a follow on a row with relation 1 stores 3, and a later
                            // unfollow turns 3 back into 1; values not listed in a case stay as
                            // they are.
                            case 1:
                                if (friendState == 1) {
                                    friendState = 3;
                                } else if (friendState == 0) {
                                    friendState = 2;
                                }
                                break;
                            case 2:
                                if (friendState == 3) {
                                    friendState = 1;
                                } else if (friendState == 2) {
                                    friendState = 0;
                                }
                                break;
                        }
                        friends.get(position).setRelation(friendState);
                        adapter.notifyDataSetChanged();
                    }
                    Utils.showToast(activity, msg);
                    break;
            }
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * responses run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            // what carries the action id and obj the response map.
            handleResponse(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Delivered on the main thread, so the saved position and the request share the thread that
     * handles responses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryRecordEvent event) {
        switch (event.getType()) {
            case FOLLOW:
                // The event values are, in order, the follow type, the friend's id and the row
                // position.
                updateFollowState((Integer) event.getValues()[0], (Integer) event.getValues()[1], (Integer) event.getValues()[2]);
                break;
        }
    }

    private void updateFollowState(int followType, int friendId, int selectPosition) {
        // handleResponse reads these fields, not the response, to find the row and the action.
        position = selectPosition;
        actionType = followType;
        HashMap<Object, Object> map = new HashMap<>();
        map.put("fuid", friendId);
        map.put("type", followType);
        TaskRequest request = new TaskRequest(10052, map);
        activity.addTask(request, context, handler);
    }

    public void refreshStatusBar() {
        // Null until initViews has run, so early calls do nothing.
        if (statusBar != null) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.WhiteColor, true);
        }
    }

    public void reloadForUser(int userId) {
        // Asking for the user already shown does nothing.
        if (userId != this.userId) {
            this.userId = userId;
            // Before initViews there is no adapter; initViews then computes the flag from the new
            // userId itself.
            if (adapter != null) {
                adapter.setSelf(userId == userManager.getUserId());
            }
            // Resetting the offset makes the response replace the old user's rows instead of
            // appending to them.
            startIndex = 0;
            requestFollowList(this.userId);
        }
    }

    /**
     * Loading is started by initViews and the refresh listener instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.v("HomeFollowActivity", "onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image is the only view given this listener; it finishes the host activity.
            case R.id.iv_follow_back:
                activity.finish();
                break;
        }
    }
}
