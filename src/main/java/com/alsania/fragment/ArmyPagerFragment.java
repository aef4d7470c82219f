/*
 * Shows a paged list of army entries for one list type, with the first three entries in a header
 * view and the rest in the list adapter. Pages are requested by loadArmyList, either when the
 * pull-to-refresh header fires or when a scroll reaches the footer. The reply comes back through
 * handler into handleResponse. startIndex and loading are the shared paging state: loading blocks
 * a second request until a reply arrives, and startIndex is reset to 0 on refresh and advanced by
 * each page's size.
 */
package com.alsania.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.alsania.adapter.ArmyListAdapter;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.RankingListArmyHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmyPagerFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Offset of the next page to request; while it is 0, the next successful reply replaces the
     * list instead of appending to it.
     */
    private int startIndex = 0;
    /**
     * Sent as recordnum, and also the threshold for deciding whether more pages remain.
     */
    private static int PAGE_SIZE = 20;
    /**
     * true 启动 false 禁止
     */
    private boolean canLoadMore = true;
    /**
     * true请求 false读完
     */
    private boolean loading = false;
    private int listType; // 列表类型
    private Context context;

    private PullToRefreshView refreshView;
    private ListView listView;
    private RankingListArmyHeader headerView;
    private LoadingMoreView footerLoader;
    private View footerView;
    private View titleView;

    /**
     * Last state from onScrollStateChanged; onScroll requests a page only while this is not idle.
     */
    private int scrollState; // ListView的滚动状态
    private boolean hasMore;// 是否有更多
    private boolean fromRankingList; // 是否来自排行榜

    private List<ArmyListBean> armyList;
    public ArmyListAdapter adapter;

    public static ArmyPagerFragment newInstance(int type, boolean isFromRankingList) {
        ArmyPagerFragment f = new ArmyPagerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isFromRankingList", isFromRankingList);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.army_list, null);
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        listType = bundle.getInt("type");
        fromRankingList = bundle.getBoolean("isFromRankingList");

        titleView = findContentView(R.id.view_title);
        titleView.setVisibility(View.GONE);
        // Outside the ranking list the title covers both the title bar and the sub-tab row, so its
        // height is the sum of the two dimensions.
        if (!fromRankingList) {//不是从排行榜过来，标题布局高度重新设置
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.height = (int) (getResources().getDimension(R.dimen.titlebar_high) + getResources().getDimension(R.dimen.ranking_list_sub_tab_height));
        }

        context = getActivity();
        armyList = new ArrayList<>();
        adapter = new ArmyListAdapter((Activity) context, armyList);
        listView = (ListView) findContentView(R.id.viewPager_army_list);
        headerView = new RankingListArmyHeader(getActivity(), fromRankingList);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        footerLoader = new LoadingMoreView((Activity) context);
        footerView = footerLoader.createView();
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);

        refreshView = (PullToRefreshView) findContentView(R.id.refresh_notification_follow_army);
        refreshView.setOnHeaderRefreshListener(this);
        // loadData is empty, so page requests come only from onHeaderRefresh and onScroll.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // While a request is in flight, startIndex is left alone; loadArmyList then only stops the
        // refresh animation.
        if (!loading) {
            startIndex = 0;
        }
        loadArmyList(listType, startIndex, PAGE_SIZE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 滚动到底部时加载更多
            if ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)
                    && canLoadMore && !loading) {
                loadArmyList(listType, startIndex, PAGE_SIZE);
            }
        }

        // The first child's top below 0 means the list has scrolled up, so the title shows; back
        // at the top it hides again.
        if (listView.getChildAt(0) != null) {
            if (listView.getChildAt(0).getTop() < 0) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            try {
                // Builds the layout handleResponse reads: request code, response map, arg1. An
                // exception while handling, such as a missing status code failing to unbox, is
                // caught and printed.
                Object[] args = new Object[]{msg.what, msg.obj, msg.arg1};
                handleResponse(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 通过类型请求军团列表数据
     */
    private void loadArmyList(int type, int startIndex, int pageSize) {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("startindex", startIndex);
            params.put("recordnum", pageSize);
            // handleResponse acts only on replies whose code is 20020.
            TaskRequest task = new TaskRequest(20020, params);
            getTaskHost().addTask(task, getTaskHost(), handler);
        }else {
           refreshView.finishHeaderRefresh();//下拉刷新停止刷新
        }
    }

    private void handleResponse(Object... args) {
        // The refresh animation stops and loading clears before the reply is examined, so a failed
        // or empty reply still allows the next request.
        refreshView.finishHeaderRefresh();
        loading = false;
        int requestCode = (Integer) args[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> responseObj = (HashMap<Object, Object>) args[1];
        if (responseObj != null) {
            int statusCode = (Integer) responseObj.get(ApiConfig.statusCodeKey);
            String message = (String) responseObj.get(ApiConfig.messageKey);
            switch (requestCode) {
                case 20020:
                    if (statusCode == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<ArmyListBean> armyListPage = (ArrayList<ArmyListBean>) responseObj.get("armylist");

                        // startIndex is 0 only for the first page after a refresh, so the old
                        // entries are dropped first.
                        if (startIndex == 0) {
                            armyList.clear();
                        }
                        if (armyListPage != null && !armyListPage.isEmpty()) {
                            armyList.addAll(armyListPage);
                            // A full page of 20 leaves hasMore true, while 12 entries ends paging;
                            // startIndex grows by the count received, for example from 0 to 20.
                            if (armyListPage.size() < PAGE_SIZE) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex += armyListPage.size();
                        } else {
                            hasMore = false;
                        }
                        if (hasMore) {
                            footerLoader.setState(0);
                        } else {
                            footerLoader.setState(2);
                        }

                        // Both parts are subList views of armyList: with 5 entries the header gets
                        // 0–2 and the adapter gets 3–4; with 2 entries the header gets both and
                        // the adapter gets null.
                        if (armyList.size() > 3) {
                            headerView.setData(armyList.subList(0, 3));
                            adapter.setData(armyList.subList(3, armyList.size()));
                        } else {
                            headerView.setData(armyList.subList(0, armyList.size()));
                            adapter.setData(null);
                        }

                    } else {//请求不成功，提示信息
                        Utils.showToast(context, message);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
