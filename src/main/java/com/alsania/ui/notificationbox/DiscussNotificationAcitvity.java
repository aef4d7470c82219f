package com.alsania.ui.notificationbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.DiscussAdapter;
import com.alsania.data.DiscussItem;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.service.RequestDispatcher;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**我的评论界面*/

public class DiscussNotificationAcitvity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    /**
     * My comments screen. The next page starts at items.size(), so the count already shown acts as
     * the offset.
     */
    private ListView listView;
    private Button backButton;
    private TextView titleView;
    private BackClickListener backClickListener ;
    private PullToRefreshView refreshView;
    private List<DiscussItem> items=new ArrayList<DiscussItem>();
    private DiscussAdapter adapter;
    private int pageSize=20;
    private int scrollState;
    private LoadingMoreView footer;
    private View footerView;
    private boolean hasMore=true;
    private boolean isLoadingMore=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_notification);
        backClickListener=new BackClickListener();
        init();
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
        backButton=(Button)findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(backClickListener);
        titleView=(TextView)findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.notification_my_discuss);
        refreshView=(PullToRefreshView)findViewById(R.id.refresh_notification_discuss);
        refreshView.setOnHeaderRefreshListener(this);
        footer = new LoadingMoreView(this);
        footerView = footer.createView();
        listView=(ListView)findViewById(R.id.lv_notification_discuss);
        listView.addFooterView(footerView);
        adapter=new DiscussAdapter(this,items);
        listView.setAdapter(adapter);
        refreshView.startHeaderRefresh();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DiscussNotificationAcitvity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    // 静止状态
                    return;
                }

                // The last row is the footer. This is the same bottom test used in the
                // conversation list.
                if (firstVisibleItem+ visibleItemCount - 1 == totalItemCount - 1) {
                    if (!hasMore || isLoadingMore) {
                        // 没有更多消息时，返回。
                        return;
                    }
                    isLoadingMore = true;

                    // 最后一条记录已经显示,加载下一页消息.
                    loadComments(items.size(), pageSize);
                    footer.setState(1);
                    return;
                }
            }});
    }

    private class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.btn_nav_left){
                finish();
            }
        }
    }

    /**
     * 加载评论列表
     *
     * */
    private void loadComments(int startindex, int recordnum) {
        // Request 10064 carries startindex as the number of comments already listed and recordnum
        // as the page size.
        HashMap<Object, Object> postParams = new HashMap<Object, Object>();
        postParams.put("startindex", startindex);
        postParams.put("recordnum", recordnum);
        TaskRequest task = new TaskRequest(10064, postParams);
        addTask(task,getApplicationContext());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // The header spinner stops and the activity leaves the dispatcher before the result is
        // checked, so both happen even when resultMap is null.
        refreshView.finishHeaderRefresh();
        RequestDispatcher.removeActivity(this);
        isLoadingMore = false;
        int type = (Integer) params[0];
        HashMap<String, Object> resultMap = (HashMap<String, Object>) params[1];
        if(resultMap!=null){
           int code = (Integer) resultMap.get(ApiConfig.statusCodeKey);
           String msg = (String) resultMap.get(ApiConfig.messageKey);
            switch (type) {
                case 10064:
                    if (code == 0) {
                        // With no comments list, the footer shows its end state, but hasMore stays
                        // unchanged.
                        List<DiscussItem> comments = (List<DiscussItem>) resultMap.get("comments");
                        if(comments==null){
                            footer.setState(2);
                            Utils.showToastRes(this, R.string.no_message);
                            return;
                        }
                        // A page shorter than 20, the same value as pageSize, is treated as the
                        // last page.
                        if(comments.size()<20){
                            hasMore=false;
                            footer.setState(2);
                        }
                        items.addAll(comments);
                        adapter.setItems(items);
                        break;
                    } else {
                        Utils.showToast(DiscussNotificationAcitvity.this, msg);
                        break;
                    }
                // On success, request 10065 restarts the header refresh, which reloads the list
                // from the first page.
                case 10065:
                    if (code == 0) {
                        refreshView.startHeaderRefresh();
                    } else {
                        Utils.showToast(this, msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The list is cleared before the request so that startindex 0 rebuilds it from the first
        // page.
        items.clear();
        hasMore = true;
        loadComments(0, pageSize);
    }
}
