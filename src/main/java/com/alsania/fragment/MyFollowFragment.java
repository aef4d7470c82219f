package com.alsania.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mifeng.ui.R;
import com.alsania.adapter.FollowAdapter;
import com.alsania.data.BadgeManager;
import com.alsania.data.FollowUser;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomTabView;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows follow notifications in four tabs (upload, gift, honor, attention) with pull-to-refresh
 * and paging. All tabs share the one list `follows`, which is cleared whenever the tab changes or
 * a refresh starts.
 */
public class MyFollowFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener{

    private BaseActivity activity;
    private Context context;

    private ListView listView;
    private FollowAdapter adapter;
    private LoadingMoreView footer;
    private View footerView;
    private int scrollState;

    private PullToRefreshView refreshView;

    private EnCustomTabView tabView;

    //记录用户列表
    private List<FollowUser> follows = new ArrayList<>();
    //每页请求的数量
    private int pageSize = 20;
    //当前tab下是否还有数据
    private boolean hasMore = true;

    //初始选中的Tab标识
    int initialTab = 1;
    //当前是那个tab
    private int currentTab = TAB_TYPE_UPLOADING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and its application context are taken before super.onCreate, so the later
        // callbacks can use them.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
        // Keeps initialTab in 1..4, the only values selectTab maps to a type. Any other value
        // would leave the type null in switchTab.
        if (initialTab > 4 || initialTab < 1) {
            initialTab = 1;
        }
    }

    /**
     * startIndex is an offset into the full list and recordNum is the page length. For example,
     * with 40 rows loaded the next call sends startindex 40 and recordnum 20.
     */
    private void requestFollows(int type, int startIndex, int recordNum) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("startindex", startIndex);
        params.put("recordnum", recordNum);
        TaskRequest taskRequest = new TaskRequest(10063, params);
        activity.addTask(taskRequest, context, handler);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // onDestroy sets handler to null, so results that arrive after teardown are dropped
            // instead of touching dead views.
            if (handler == null) return;
            switch (msg.what) {
                default:
                    onTaskResult(msg.what, msg.obj, msg.arg1);
                    break;
            }
        }
    };

    public void onTaskResult(Object... params) {
        // The pull header is closed on every result, including a null map or an error code, so it
        // never keeps spinning.
        refreshView.finishHeaderRefresh();
        int what = (Integer) params[0];
        HashMap<Object, Object> hashMap = (HashMap<Object, Object>) params[1];
        if (hashMap != null) {
            int code = (Integer) hashMap.get(ApiConfig.statusCodeKey);
            String msg = (String) hashMap.get(ApiConfig.messageKey);
            switch (what) {
                case 10063:
                    if (code == 0) {
                        //请求到的当前页面的用户列表
                        List<FollowUser> users = (List<FollowUser>) hashMap.get("users");
                        // A null list only puts the footer in its finished state (2) and leaves
                        // `follows` and hasMore as they are. A final page of exactly 20 keeps
                        // hasMore true, so one more scroll fetches again; that short page then
                        // ends paging.
                        if (users == null) {
                            footer.setState(2);
                            return;
                        } else if (users.size() < pageSize) {
                            //如果当前页面获取的个数小于需要的个数 则认为当前请求是最后一页
                            //标识hasMore 标识无更多
                            //修改加载更多的文字为加载完成状态
                            hasMore = false;
                            footer.setState(2);
                        }
                        // The page is appended to the shared list.
                        switch (currentTab) {
                            case TAB_TYPE_UPLOADING:
                                follows.addAll(users);
                                adapter.setType(TAB_TYPE_UPLOADING);
                                adapter.setData(follows);
                                // Opening results for the upload tab count as read, so its badge
                                // is zeroed and redrawn.
                                BadgeManager.getInstance().getUnreadBadges().setUploadCount(0);
                                refreshTabBadges();
                                break;
                            case TAB_TYPE_GIFT:
                                follows.addAll(users);
                                adapter.setType(TAB_TYPE_GIFT);
                                adapter.setData(follows);
                                break;
                            case TAB_TYPE_HONOR:
                                follows.addAll(users);
                                adapter.setType(TAB_TYPE_HONOR);
                                adapter.setData(follows);
                                break;
                            case TAB_TYPE_ATTENTION:
                                follows.addAll(users);
                                adapter.setType(TAB_TYPE_ATTENTION);
                                adapter.setData(follows);
                                break;
                        }
                    } else {
                        Utils.showToast(context, msg);
                    }
            }
        }
    }

    /***
     * 下拉刷新的回调方法
     * 刷新的时候：清除缓存的用户列表，并请求第一页数据
     * @param view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The old rows are dropped before page 0 is requested, so the reply replaces the list
        // instead of adding to it.
        follows.clear();
        // All four branches send the same request. An unknown currentTab sends nothing.
        switch (currentTab) {
            case TAB_TYPE_UPLOADING:
                requestFollows(currentTab, 0, pageSize);
                break;
            case TAB_TYPE_GIFT:
                requestFollows( currentTab,  0, pageSize);
                break;
            case TAB_TYPE_HONOR:
                requestFollows( currentTab, 0, pageSize);
                break;
            case TAB_TYPE_ATTENTION:
                requestFollows( currentTab, 0, pageSize);
                break;
        }
    }

    /**
     * Redraws the four tab badges from the unread counts. A count of 0 or less gives null (no
     * badge), 1..99 shows the number, and 100 or more shows "99+". Badge slots 0..3 follow the tab
     * title order: upload, gift, honor, attention.
     */
    private void refreshTabBadges() {
        int attentionCount = BadgeManager.getInstance().getUnreadBadges().getAttentionCount();
        String attentionText = null;
        if (attentionCount > 0) {
            if (attentionCount > 99) {
                attentionText = "99+";
            } else {
                attentionText = attentionCount + "";
            }
        }
        tabView.setBadge(3, attentionText);

        int giftCount = BadgeManager.getInstance().getUnreadBadges().getGiftCount();
        String giftText = null;
        if (giftCount > 0) {
            if (giftCount > 99) {
                giftText = "99+";
            } else {
                giftText = giftCount + "";
            }
        }
        tabView.setBadge(1, giftText);

        int honorCount = BadgeManager.getInstance().getUnreadBadges().getHonorCount();
        String honorText = null;
        if (honorCount > 0) {
            if (honorCount > 99) {
                honorText = "99+";
            } else {
                honorText = honorCount + "";
            }
        }
        tabView.setBadge(2, honorText);

        int uploadingCount = BadgeManager.getInstance().getUnreadBadges().getUploadCount();
        String uploadingText = null;
        if (uploadingCount > 0) {
            if (uploadingCount > 99) {
                uploadingText = "99+";
            } else {
                uploadingText = uploadingCount + "";
            }
        }
        tabView.setBadge(0, uploadingText);

        // Tells other screens that the unread numbers changed.
        activity.sendBroadcast(new Intent(AppConstants2.notificationNumAction));
    }

    @Override
    public void onDestroy() {
        // The handler is cleared first so that late task results are ignored. The receiver is set
        // to null after unregistering so it is never unregistered twice.
        handler = null;
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected View createContentView() {

        return LayoutInflater.from(context).inflate(R.layout.follow_notification, null);
    }

    @Override
    protected void initViews() {

        // Registered here and unregistered in onDestroy. Any "com.alsania.updata_load" broadcast
        // starts a pull refresh of the current tab.
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.updata_load");
        activity.registerReceiver(receiver, filter);

        refreshView = (PullToRefreshView) findContentView(R.id.refresh_notification_follow);
        refreshView.setOnHeaderRefreshListener(this);

        //初始化加载更多的view
        footer = new LoadingMoreView(activity);
        footerView = footer.createView();

         //将获取的用户列表添加到适配器中
        listView = (ListView) findContentView(R.id.lv_notification_follow);
        // The adapter is built on the same `follows` instance that later results fill.
        adapter = new FollowAdapter(activity, follows);
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView after an adapter is set.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Tab positions 0..3 become selectTab(1..4). Position 2 (honor) maps to TAB_TYPE_HONOR = 4
        // and position 3 (attention) maps to TAB_TYPE_ATTENTION = 3, so positions and tab
        // constants differ for these two.
        String[] tabs = {"上传",
                "礼物",
                "荣誉",
                "关注"};

        tabView = (EnCustomTabView) findContentView(R.id.custom_tab_view_friend);
        // initialTab is 1-based, while setTabs takes a 0-based position.
        tabView.setTabs(tabs, initialTab - 1);
        tabView.setTabListener(new EnCustomTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(EnCustomTabView view, int index) {
                selectTab(index + 1);
            }
        });
        // This sends the first page request for the initial tab.
        selectTab(initialTab);
        //滑动底部 请求更多数据的监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                MyFollowFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only scrolling started by the user pages. onScroll calls while idle, such as
                // those after a data change, are ignored.
                if (scrollState == SCROLL_STATE_IDLE) {
                    return;
                }

                // This passes only when the last visible row is the last row, footer included. For
                // example, first 15, visible 6, total 21 gives 20 == 20, so the next page loads.
                if (firstVisibleItem + visibleItemCount - 1 != totalItemCount - 1) {
                    return;
                }
                //获取更多用户时候 如果 之前获取的总数小于分页请求的数量 则认为没有更多了
                switch (currentTab) {
                    case TAB_TYPE_UPLOADING:
                        if (!hasMore)
                            return;
                        // The offset is the number of rows already held. After 40 rows, the
                        // request asks for rows from 40 onward.
                        requestFollows(currentTab, follows.size(), pageSize);
                        footer.setState(1);
                        break;
                    case TAB_TYPE_GIFT:
                        if (!hasMore)
                            return;
                        requestFollows( currentTab, follows.size(), pageSize);
                        footer.setState(1);
                        break;
                    case TAB_TYPE_HONOR:
                        if (!hasMore)
                            return;
                        requestFollows(currentTab, follows.size(), pageSize);
                        footer.setState(1);
                        break;
                    case TAB_TYPE_ATTENTION:
                        if (!hasMore)
                            return;
                        requestFollows(currentTab, follows.size(), pageSize);
                        footer.setState(1);
                        break;
                }
            }
        });
        // When the upload tab is the one open, its unread count is zeroed and the badges are drawn
        // again.
        refreshTabBadges();
        if (currentTab == MyFollowFragment.TAB_TYPE_UPLOADING) {
            BadgeManager.getInstance().getUnreadBadges().setUploadCount(0);
            refreshTabBadges();
        }
    }

    //选中哪个tab 本地变量currentTab 切换为对应tab
    private void selectTab(int index) {
        // Indexes outside 1..4 leave type null.
        String type = null;
        switch (index) {
            case 1:
                type = "uploading";
                break;
            case 2:
                type = "gift";
                break;
            case 3:
                type = "honor";
                break;
            case 4:
                type = "attention";
                break;
        }

        switchTab(type);
    }


    //重新初始化请求的数据 hasMore 并显示正在加载更多的视图
    private void switchTab(String type) {
        // Paging starts over for the new tab. The tab's own unread count is zeroed, then the
        // badges are redrawn.
        hasMore = true;
        if (type.endsWith("uploading")) {
            this.currentTab = TAB_TYPE_UPLOADING;
            BadgeManager.getInstance().getUnreadBadges().setUploadCount(0);
        } else if (type.endsWith("gift")) {
            this.currentTab = TAB_TYPE_GIFT;
            BadgeManager.getInstance().getUnreadBadges().setGiftCount(0);
        } else if (type.endsWith("attention")) {
            this.currentTab = TAB_TYPE_ATTENTION;
            BadgeManager.getInstance().getUnreadBadges().setAttentionCount(0);
        } else if (type.endsWith("honor")) {
            this.currentTab = TAB_TYPE_HONOR;
            BadgeManager.getInstance().getUnreadBadges().setHonorCount(0);
        }

        refreshTabBadges();

        // The previous tab's rows are removed and the adapter notified before the request, so they
        // never show under the new tab. Footer state 1 is the loading state.
        follows.clear();
        adapter.notifyDataSetChanged();
        requestFollows(currentTab, 0, pageSize);
        footer.setState(1);
    }

    RefreshReceiver receiver;

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView.startHeaderRefresh();
        }
    }

    @Override
    public void loadData() {

    }

    //tab类型 上传动态
    private static final int TAB_TYPE_UPLOADING = 1;
    //tab类型 礼物动态
    private static final int TAB_TYPE_GIFT = 2;
    //tab类型 荣誉动态
    private static final int TAB_TYPE_HONOR = 4;
    //tab类型 关注动态
    private static final int TAB_TYPE_ATTENTION = 3;
}
