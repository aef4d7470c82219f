/*
 * Shows a paged list of the fans of the user whose id arrives in the "id" extra, and lets the
 * viewer follow or unfollow them from the list. onCreate registers with EventBus, builds the views
 * and asks for the first page. Pull to refresh resets the offset, and load more moves it on by 20.
 * Every server reply comes back through the handler into refresh, which branches on the request
 * code: 10015 fills or extends the list, and 10052 updates one row's relation. A follow button
 * press arrives as a FOLLOW event, and sendFollowRequest stores the row position and action in
 * fields that refresh reads when the reply comes back.
 */
package com.alsania.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.alsania.utils.AppPreferences;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ImmersiveStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private LinearLayout emptyView;
    private List<FriendInfo> friends;//好友列表
    private FollowListAdapter adapter;
    private UserInfo currentUser;
    /**
     * Offset of the next page in the server's list. It moves in steps of 20 and is stepped back by
     * 20 when a page request fails after offset 0.
     */
    private int startIndex = 0;
    /**
     * True only when the last page came back full (20 rows), which is the only case in which load
     * more asks the server again.
     */
    private boolean hasMore = false;
    private int userId;
    /**
     * Action of the pending follow request, 1 to follow and 2 to unfollow as sendFollowRequest
     * documents. refresh case 10052 reads it together with operatePosition.
     */
    private int operateType;
    private ImmersiveStatusBar statusBar;
    private int operatePosition;//当前操作item的位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        StatusBarUtils.initStatusBar(this,null);
        // Registered here and unregistered in onDestroy, so onEvent gets FOLLOW events in between.
        EventBus.getDefault().register(this);
        // Defaults to 0 when the extra is missing. This id is sent as "fuid" in every page
        // request.
        userId = getIntent().getIntExtra("id",0);
        // Must be loaded before initViews, which compares its user id with userId.
        currentUser = AppPreferences.loadLoginInfo(this);
        initViews();
        initData();
        StatusBarUtils.setStatusBarColor(this, statusBar, R.color.WhiteColor, true);
    }


    @Override
    public void init() {

    }

    private void initViews(){
        friends = new ArrayList<>();
        statusBar = (ImmersiveStatusBar) findViewById(R.id.status_bar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.fans_refresh_layout);
        recyclerView = (RecyclerView)findViewById(R.id.fans_recycler);
        backButton = (ImageView) findViewById(R.id.iv_fans_back);
        emptyView = (LinearLayout)findViewById(R.id.ll_no_fans);
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Offset 0 tells refresh to clear the list before adding the new first page.
                startIndex = 0;
                loadFans();
            }

            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Example: a page of 20 rows sets hasMore, so the next load asks from offset 20. A
                // page of 13 clears it, and load more then only shows the no more data footer.
                if (hasMore) {
                    startIndex += 20;
                    loadFans();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The last argument is true when the list shown belongs to the logged-in user.
        adapter = new FollowListAdapter(this,friends,userId == currentUser.getUserId());
        adapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // Looks the row up by position in friends, the same list object the adapter was
                // built over.
                FriendInfo friendInfo = friends.get(position);
                Intent intent = new Intent(MyFansActivity.this, CardActivity.class);
                intent.putExtra("id", friendInfo.getUid());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }
    private void initData(){
        loadFans();
    }

    /**
     * 获取我的粉丝
     */
    private void loadFans() {
        // Sends fuid, the offset, type 1 and a page size of 20 under code 10015, the code refresh
        // handles as the fan list reply. The page size must match the step of 20 used in
        // onLoadMore and refresh.
        HashMap<Object, Object> map = new HashMap<>();
        map.put("fuid", userId);
        map.put("startindex", startIndex);
        map.put("type", 1);
        map.put("recordnum", 20);
        addTask(new TaskRequest(10015, map), this, handler);
    }

    @Override
    public void refresh(Object... params) {
        // Both indicators are stopped first, so the spinner ends whatever the reply holds.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        RequestDispatcher.removeActivity(this);
        // The params follow the handler's order: request code, result map, then arg1, which is not
        // read here.
        int what = (Integer)params[0];
        HashMap<Object,Object> hashMap = (HashMap<Object, Object>) params[1];
        if(hashMap != null){
            int status = (Integer) hashMap.get(ApiConfig.statusCodeKey);
            String message = (String) hashMap.get(ApiConfig.messageKey);
            switch (what){
                case 10015:
                    if(status == ApiConfig.reservedIntA){
                        List<FriendInfo> friendList = (List<FriendInfo>) hashMap.get("friends");
                        // A reply for offset 0 replaces the list, and any later offset appends to
                        // it.
                        if(startIndex == 0){
                            friends.clear();
                        }
                        friends.addAll(friendList);

                        // Fewer than 20 rows ends paging. Exactly 20 keeps load more active, even
                        // if the next page then comes back empty.
                        if (friendList.size()<20) {
                            hasMore = false;
                        }else{
                            hasMore = true;
                        }
                        // The empty placeholder shows only when no fans are held after the merge.
                        if(friends.size() > 0){
                            emptyView.setVisibility(View.GONE);
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        // Undoes the step taken in onLoadMore, so the next load more asks for the
                        // same page again.
                        if(startIndex > 0){
                            startIndex -= 20;
                        }
                        Utils.showToast(this,message);
                    }
                    break;
                case 10052:
                    // -770 is accepted along with the normal success code, so the row is updated
                    // in both cases. The message is toasted either way.
                    if(status == ApiConfig.reservedIntA || status == -770){
                        // Relation values move by 2. Following turns 1 into 3 and 0 into 2,
                        // unfollowing turns 3 into 1 and 2 into 0, and any other value is kept.
                        // Example: a row with relation 0 and operateType 1 becomes 2.
                        int follow = friends.get(operatePosition).getRelation();
                        switch (operateType){
                            case 1:
                                if(follow == 1){
                                    follow = 3;
                                }else if(follow == 0){
                                    follow = 2;
                                }
                                break;
                            case 2:
                                if(follow == 3){
                                    follow = 1;
                                }else if(follow == 2){
                                    follow = 0;
                                }
                                break;
                        }
                        friends.get(operatePosition).setRelation(follow);
                        adapter.notifyDataSetChanged();
                    }
                    Utils.showToast(this,message);
                    break;
            }
        }else if(what == 10015 && startIndex > 0){
            startIndex -= 20;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryRecordEvent event) {
        switch (event.getType()){
            case FOLLOW://关注
                // The event values carry, in order, the action type, the target user id and the
                // row position.
                sendFollowRequest((int)event.getValues()[0],(int)event.getValues()[1],(int)event.getValues()[2]);
                break;
        }
    }

    /**
     * 关注
     * @param type 1=关注   2=取消关注
     * @param userId
     * @param operatePosition
     */
    private void sendFollowRequest(int type, int userId,int operatePosition){
        // refresh reads these fields when the 10052 reply arrives. A second press before that
        // reply overwrites them.
        this.operatePosition = operatePosition;
        this.operateType = type;
        HashMap<Object, Object> map = new HashMap<>();
        // Here userId is the parameter, the target's id, which shadows the screen's userId field.
        map.put("fuid", userId);
        map.put("type", type);
        addTask(new TaskRequest(10052, map), this, handler);

    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            refresh(msg.what, msg.obj, msg.arg1);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fans_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no further FOLLOW events reach the
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
