/*
 * Shows pending requests to join a guild as a paged list and lets the user approve or reject each
 * one. A header refresh resets the loaded count and loads from offset 0. Scrolling to the end
 * loads the next page of pageSize entries, starting at loadedCount. handleLoadResponse appends
 * each page and decides whether more pages remain. The row buttons reach onClick with their bean
 * as the view tag; onClick sends the decision and, on success, starts the header refresh again.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.ArmyApproveAdapter;
import com.alsania.data.ApplyListResponse;
import com.alsania.data.HomeDetailRequest;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.net.ApiUrlProvider;
import com.alsania.show.bean.ArmyApproveAddBean;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ArmyApproveAdd.java
 * 军团申请集合页面
 */
public class ArmyApproveAdd extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

    private TextView titleView;//标题栏文字
    private Button leftButton;//标题栏左侧按钮
    private Context context;
    private PullToRefreshView refreshView;//下拉刷新组件
    private ListView listView;
    private ArmyApproveAdapter adapter;
    private View footerView;
    private LoadingMoreView footer;
    private int scrollState;
    /**
     * Number of entries already loaded, used as the next start index. It is static, so its value
     * is shared by every instance of this activity.
     */
    private static int loadedCount;
    /**
     * Cleared when a page comes back shorter than pageSize; onScroll then stops requesting more.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Incremented for each started load so that a callback from an older request can be recognized
     * and dropped.
     */
    private int loadGeneration;
    private static int pageSize = 20;

    private int armyGroupId;//公会id
    private UserInfo userInfo;
    private ArrayList<ArmyApproveAddBean> applies = new ArrayList<>();//加入军团的申请列表集合类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_approveadd);
        userInfo = AppPreferences.loadLoginInfo(this);
        context = this;
        Intent data = getIntent();
        armyGroupId = data.getIntExtra("jid", 0);
        // The activity is passed to the adapter, and onClick expects the row buttons to carry
        // their ArmyApproveAddBean as the view tag.
        adapter = new ArmyApproveAdapter(context, applies, this);
        init();
    }

    /**
     * 初始化页面信息
     */
    @Override
    public void init() {
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_army_approveadd);
        listView = (ListView) findViewById(R.id.listView_army_approveadd);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(getResources().getString(R.string.army_approved_title));
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(this);
        listView.setAdapter(adapter);
        footer = new LoadingMoreView(this);
        footerView = footer.createView();
        listView.addFooterView(footerView);
        refreshView.setOnHeaderRefreshListener(this);
        listView.setOnScrollListener(this);
        refreshView.startHeaderRefresh();
    }

    /**
     * 加载加入公会的申请列表
     */
    private void loadApplies(final int offset, int armyGroupId) {
        // Drops overlapping loads. The response of the latest request clears the flag in
        // handleLoadResponse, including a null map.
        if (loading) {
            return;
        }
        loading = true;
        final int generation = ++loadGeneration;
        if (offset == 0) {
            footer.setState(0);
        } else {
            footer.setState(1);
        }
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("armyGroupId", armyGroupId);
        // startindex is the number of entries already loaded and recordnum is the page size. After
        // two full pages, the third request asks for 20 entries starting at 40.
        params.put("startindex", offset);
        params.put("recordnum", pageSize);
        String url = ApiUrlProvider.getInstance().getUrl("armyservice11/custarmygroupmemberapply/armyGroupMemberApply.do");
        ApplyListResponse response = new ApplyListResponse();
        HttpRequest2 request = new HttpRequest2(url, params, response, this);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object res) {
                // A newer load has started since this one, for example after a pull-down refresh
                // reset the loading flag. This response is ignored and touches neither the list
                // nor the flag.
                if (generation != loadGeneration) {
                    return;
                }
                HashMap<Object, Object> map = (HashMap<Object, Object>) res;
                handleLoadResponse(map);
            }
        });
    }

    private void handleLoadResponse(HashMap<Object, Object> map) {
        // The header indicator and the loading flag are reset before the null check, so even a
        // failed request lets the next load start.
        refreshView.finishHeaderRefresh();
        loading = false;
        if (map != null) {
            int statusCode = (int) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.successCode) {
                ArrayList<ArmyApproveAddBean> list = (ArrayList<ArmyApproveAddBean>) map.get("armyapproveadd");
                // loadedCount is 0 only for the first load or one started by a refresh, so the old
                // rows are dropped before the new page is added.
                if (loadedCount == 0) {
                    applies.clear();
                }
                // With no list, the footer is set to state 2 and the method returns before
                // loadedCount or the adapter is updated.
                if (list == null) {
                    footer.setState(2);
                    return;
                }
                // A short page marks the end. With pageSize 20, a reply of 7 entries sets hasMore
                // to false, while exactly 20 keeps it true, and the next scroll asks again from
                // the new count.
                if (list.size() < pageSize) {
                    hasMore = false;
                    footer.setState(2);
                } else {
                    footer.setState(0);
                    hasMore = true;
                }
                loadedCount = loadedCount + list.size();
                applies.addAll(list);
                adapter.setData(applies);
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_nav_left:
                finish();
                break;
            // Rejection is sent with status 2 and approval with status 1, each for the single uid
            // of the tapped row.
            case R.id.button_item_army_approveadd_no://拒绝
                ArmyApproveAddBean no = (ArmyApproveAddBean) v.getTag();
                disposeApply(no.getUserUid(), 2);
                break;
            case R.id.button_item_army_approveadd_yes://通过
                ArmyApproveAddBean yes = (ArmyApproveAddBean) v.getTag();
                disposeApply(yes.getUserUid(), 1);
                break;
        }

    }

    /**
     * 处理加入公会的申请
     */
    private void disposeApply(int uid, int state) {
        RequestParams params = new RequestParams();
        params.put("armyGroupId", armyGroupId);
        params.put("uids", uid);
        params.put("status", state);
        params.put("disposeUid", userInfo.getUid());
        String url = ApiUrlProvider.getInstance().getUrl("armyservice11/custarmygroupmemberapply/updatearmygroupmemberapplystatus.do");
        HomeDetailRequest detailRequest = new HomeDetailRequest();
        HttpRequest2 request = new HttpRequest2(url, params, detailRequest, context);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object response) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) response;
                handleDisposeResponse(map);
            }
        });
    }

    /**
     * 审批结果的处理
     */
    private void handleDisposeResponse(HashMap<Object, Object> map) {
        if (map != null) {
            int statusCode = (int) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.successCode) {
                // After a successful decision, the header refresh is started again, the same step
                // init uses to show the list.
                refreshView.startHeaderRefresh();
                Utils.showToast(context, getResources().getString(R.string.army_team_update_success_tip));
            } else {
                Utils.showToast(context, message);
            }
        }
    }

    /**
     * 下拉刷新事件处理
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting loadedCount makes the next response clear the list. Clearing loading lets this
        // load start even while an older one is in flight; the generation check then discards the
        // older reply.
        loadedCount = 0;
        loading = false;
        loadApplies(loadedCount, armyGroupId);
    }

    /**
     * 滚动状态变化事件处理
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * 滚动事件处理，滚动到底部时加载更多
     */
    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // This is true when the last visible position is the last item, footer included. For
        // example, first 10, visible 5 and total 15 give 14 == 14 and trigger a load.
        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (!hasMore) {
                return;
            }
            loadApplies(loadedCount, armyGroupId);
        }
    }

    @Override
    public void refresh(Object... params) {

    }
}
