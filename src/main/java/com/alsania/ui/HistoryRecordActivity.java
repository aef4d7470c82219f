/*
 * Shows the viewing history as a vertical list of date groups, each holding rooms, loaded by a GET
 * request that runs at start, on pull-to-refresh and after a successful clear. The list object is
 * created once in init and handed to the adapter, so each load empties and refills that same list
 * and then notifies the adapter. Follow and unfollow requests arrive as EventBus events and are
 * queued as task 10052 with messageHandler as the callback. The result returns through refresh,
 * which updates the remembered room's relation in place. The clear icon opens a confirmation
 * dialog whose confirm button posts a delete request and then reloads.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.alsania.adapter.HistoryItemAdapter;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.data.HistoryGroup;
import com.alsania.event.HistoryRecordEvent;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.RecommendAnchorInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One click handler serves both the back and clear icons from the activity layout and the cancel
 * and confirm buttons inflated into the clear dialog; onClick tells them apart by view id.
 */
public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener{

    private SmartRefreshLayout refreshLayout;
    private ImageView ivBack;
    private ImageView ivClear;
    private LinearLayout layoutNoData;
    private RecyclerView recyclerView;

    private HistoryItemAdapter historyAdapter;

    /**
     * Made anew each time the clear dialog opens; the cancel click and the delete request's
     * callback dismiss whichever instance was created last.
     */
    private DialogBuilder clearDialog;

    /**
     * Position of the room in the latest follow request, stored by followAnchor; followRoom keeps
     * the room object itself so refresh can change it without looking it up again.
     */
    private int groupIndex;
    private int itemIndex;
    /**
     * The type value sent with the latest follow request; refresh reads it to decide how the
     * room's relation changes.
     */
    private int followType;
    private RecommendAnchorInfo followRoom;

    /**
     * Backing list shared with the adapter; it must be changed in place rather than replaced, or
     * the adapter would keep drawing the old list.
     */
    private List<HistoryGroup> historyGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record);
        // Registered before anything loads so follow events from list rows reach onEvent; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // init must come first because the load callback uses refreshLayout, ivClear, layoutNoData
        // and historyAdapter, all set there.
        init();
        loadInitialData();
    }

    @Override
    public void init() {
        refreshLayout = findViewById(R.id.history_refresh);
        ivBack = findViewById(R.id.iv_history_back);
        ivClear = findViewById(R.id.tv_clear_record);
        layoutNoData = findViewById(R.id.ll_no_data);
        ivBack.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        recyclerView = findViewById(R.id.history_recycler);

        //是否需要下拉刷新
        refreshLayout.setEnableLoadMore(false);
        //是否需要上拉加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHistory();
            }
        });
        initLayoutManager();
        // The list is built before the adapter so the adapter holds this same instance.
        historyGroups = new ArrayList<>();
        historyAdapter = new HistoryItemAdapter(R.layout.layout_history_item, historyGroups, this);
        recyclerView.setAdapter(historyAdapter);
    }

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadInitialData() {
        loadHistory();
    }

    //回调的handler consumer
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null)
                return;
            HistoryRecordActivity.this.refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    private void loadHistory() {
        RequestParams apiParams = new RequestParams();
        String url = HttpRequest2.buildUrl("v2/homepage/viewHistorygroupbydate", 1);
        RequestOptions options = new RequestOptions(1);
        HttpRequest2 request = new HttpRequest2(url, apiParams, options, this);
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // The refresh spinner is stopped first, whatever the outcome, including when the
                // result is not a JSONObject.
                refreshLayout.finishRefresh();
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    int statuscode = json.optInt("statuscode");
                    String message = json.optString("message");
                    // Emptied before the status is checked, so a failed or empty response leaves
                    // no stale groups on screen.
                    historyGroups.clear();
                    if (statuscode == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONArray entitiesArray = data.optJSONArray("entities");
                            // Example: entities holding two objects, dated d1 and d2, each with a
                            // rooms array, give two HistoryGroup items in the server's order, and
                            // the clear icon is shown.
                            if (entitiesArray != null && entitiesArray.length() > 0) {
                                ivClear.setVisibility(View.VISIBLE);
                                layoutNoData.setVisibility(View.GONE);
                                for (int i = 0; i < entitiesArray.length(); i++) {
                                    HistoryGroup group = new HistoryGroup();
                                    JSONObject groupJson = entitiesArray.optJSONObject(i);
                                    JSONArray roomsJson = groupJson.optJSONArray("rooms");
                                    ArrayList<RecommendAnchorInfo> rooms = HistoryGroup.parseRooms(roomsJson);
                                    group.setDate(groupJson.optString("date"));
                                    group.setRooms(rooms);
                                    historyGroups.add(group);
                                }
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                historyAdapter.notifyDataSetChanged();
                                ivClear.setVisibility(View.GONE);
                                layoutNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // In this branch and on a nonzero status the clear icon keeps whatever
                            // visibility it had; only the empty-array branch hides it.
                            historyAdapter.notifyDataSetChanged();
                            layoutNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        historyAdapter.notifyDataSetChanged();
                        layoutNoData.setVisibility(View.VISIBLE);
                        Utils.showMessage(message);
                    }
                }
            }
        });
    }

    @Override
    public void refresh(Object... params) {
        // params[0] is the task action and params[1] the result map; with a null map the method
        // returns without a toast.
        int act = (Integer) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        String message;
        int statuscode;
        if (map == null) {
            return;
        }
        // The status value is cast and unboxed directly, so the map must contain the status key.
        statuscode = (Integer) map.get(ApiConfig.statusCodeKey);
        message = (String) map.get(ApiConfig.messageKey);
        switch (act) {
            case 10052:
                int newRelation;
                // Status -770 is handled like success. Example: relation 0 with followType 1
                // becomes 2, relation 1 becomes 3; relation 3 with followType 2 becomes 1,
                // relation 2 becomes 0. Any other pairing leaves the relation unchanged.
                if (statuscode == ApiConfig.successCode||statuscode == -770) {
                    int relation = followRoom.getRelation();
                    switch (followType) {
                        case 1:
                            if (relation == 1) {
                                newRelation = 3;
                            } else if (relation == 0) {
                                newRelation = 2;
                            } else {
                                newRelation = relation;
                            }
                            break;
                        case 2:
                            if (relation == 3) {
                                newRelation = 1;
                            } else if (relation == 2) {
                                newRelation = 0;
                            } else {
                                newRelation = relation;
                            }
                            break;
                        default:
                            newRelation = relation;
                            break;
                    }
                    // followRoom is the object stored inside historyGroups, so setting it and
                    // notifying the adapter redraws the row without a reload. This holds for one
                    // request at a time, because each followAnchor call replaces followRoom.
                    followRoom.setRelation(newRelation);
                    historyAdapter.notifyDataSetChanged();
                }
                // The server message is shown whatever the status.
                Utils.showToast(this, message);
                break;
        }
    }

    private void showClearDialog(){
        clearDialog = new DialogBuilder();
        clearDialog.setCancelOnTouchOutside(false);
        View dialog = LayoutInflater.from(this).inflate(R.layout.layout_clear_record_dialog, null);
        TextView clearCancel = dialog.findViewById(R.id.tv_clear_cancel);
        TextView clearConfirm = dialog.findViewById(R.id.tv_clear_confirm);
        clearCancel.setOnClickListener(this);
        clearConfirm.setOnClickListener(this);
        // Shown centred at 255 by 128 dp, converted to pixels; touches outside do not close it.
        clearDialog.showDialog(this,dialog,1f, Gravity.CENTER, DensityUtils.dpToPx(255.0F),DensityUtils.dpToPx(128.0F),R.style.dialog_transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_history_back:
                finish();
                break;
            case R.id.tv_clear_record:
                showClearDialog();
                break;
            case R.id.tv_clear_cancel:
                // These two ids exist only in the dialog layout, so this branch runs only after
                // showClearDialog has created clearDialog.
                clearDialog.dismiss();
                break;
            case R.id.tv_clear_confirm:
                // The dialog stays open until the delete request answers.
                clearHistory();
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so followAnchor and its access to historyGroups
     * run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryRecordEvent event) {
        switch (event.getType()) {
            case FOLLOW:
                // The values are expected in this order: follow type as int, uid as String, group
                // index, item index. The uid is parsed to int, so a non-numeric uid throws
                // NumberFormatException.
                int followType = (int) event.getValues()[0];
                String uid = (String) event.getValues()[1];
                int groupIndex = (int) event.getValues()[2];
                int itemIndex = (int) event.getValues()[3];
                followAnchor(followType, Integer.parseInt(uid), groupIndex, itemIndex);
                break;
        }
    }

    public void followAnchor(int followType, int uid, int groupIndex, int itemIndex) {
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.followType = followType;
        // Both indexes must be valid for the current historyGroups, otherwise get throws
        // IndexOutOfBoundsException.
        this.followRoom = historyGroups.get(groupIndex).getRooms().get(itemIndex);
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", uid);
        params.put("type", followType);
        // Task 10052 is answered through messageHandler, which passes action 10052 into refresh.
        addTask(new TaskRequest(10052, params), HistoryRecordActivity.this, messageHandler);
    }

    private void clearHistory() {
        RequestParams apiParams = new RequestParams();
        String url = HttpRequest2.buildUrl("v2/homepage/viewHistory/del", 1);
        RequestOptions options = new RequestOptions(1);
        HttpRequest2 request = new HttpRequest2(url, apiParams, options, this);
        request.post(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // Stops the spinner and closes the dialog on any response, even one that is not a
                // JSONObject.
                refreshLayout.finishRefresh();
                clearDialog.dismiss();
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    int statuscode = json.optInt("statuscode");
                    String message = json.optString("message");
                    if (statuscode == 0) {
                        // On success the list is fetched again rather than cleared locally, which
                        // also sets the clear icon and empty view from the server's answer.
                        loadHistory();
                        Utils.showMessage(message);
                    }else{
                        Utils.showMessage(message);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so this activity stops receiving events once
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
