/*
 * Shows the rooms the logged-in user recently watched. Each pull-to-refresh clears the list and
 * sends one GET for up to 100 rooms. The answer is applied in refresh, which adds up the online
 * count, hands the rooms to the adapter, and sets the footer to its empty, more or end state. No
 * scroll listener is registered, so this screen never requests a second page, and hasMore only
 * decides the footer state.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.AttentionRoomAdapter;
import com.alsania.data.FollowedRoomsRequest;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class LatelyWatchAnchorActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener {
    private ListView listView;
    private AttentionRoomAdapter adapter;
    /**
     * Created in the constructor and cleared at the start of each refresh. The adapter sees the
     * change only once the answer arrives.
     */
    private ArrayList<AttentionRoomInfo> rooms;
    private PullToRefreshView refreshView;
    private boolean loading = false;
    private boolean hasMore = false;
    private LoadingMoreView footer;
    private View footerView;
    private int roomCount = 0;
    private UserInfo userInfo;
    private TextView titleView;
    /**
     * Reset to 0 on each refresh, then increased by each answer's onlinenum and passed to the
     * adapter together with the rooms.
     */
    private int onlineNum;


    public LatelyWatchAnchorActivity() {
        rooms = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latelywatch_anchor);
        userInfo = AppPreferences.loadLoginInfo(this);
        init();
    }

    @Override
    public void init() {
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (ListView) findViewById(R.id.lv_store_content);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("最近浏览");
        findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        footer = new LoadingMoreView(this);
        footerView = footer.createView();
        adapter = new AttentionRoomAdapter(2, this);

        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        refreshView.setOnHeaderRefreshListener(this);
        // The first request is sent from onHeaderRefresh.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        roomCount = 0;
        onlineNum = 0;
        rooms.clear();
        // The watched rooms, one page of 100, answered through refresh.
        loading = true;
        // The paging values are appended to the URL, because the request's own parameter set is
        // empty.
        String url = HttpRequest2.buildUrl("v2/homepage/viewHistory", 1) + "&startindex=0&recordnum=100";
        new HttpRequest2(url, new RequestParams(), new FollowedRoomsRequest(), this).get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                refresh(0, result);
            }
        });
    }

    @Override
    public void refresh(Object... params) {
        // The header and the loading flag are reset before the data is checked, so a null answer
        // still ends the refresh. A null answer leaves the footer and the adapter unchanged.
        refreshView.finishHeaderRefresh();
        loading = false;
        // params[0] must be an Integer and params[1] the response map, as onHeaderRefresh passes
        // them.
        int type = (Integer) params[0];
        HashMap< Object, Object > data = (HashMap< Object, Object >) params[1];
        if (data != null) {
            int status = (Integer) data.get(ApiConfig.statusCodeKey);
            String message = (String) data.get(ApiConfig.messageKey);
            if (status == 0) {
                ArrayList< AttentionRoomInfo > infos = (ArrayList< AttentionRoomInfo >)
                        data.get("rooms");
                // onlinenum is optional; when it is absent, the count stays at its current value.
                if (data.containsKey("onlinenum")) {
                    int dataOnlineNum = (Integer) data.get("onlinenum");
                    onlineNum += dataOnlineNum;
                }
                if (null != infos && !infos.isEmpty()) {
                    // For example, 100 rooms set hasMore and footer state 0. 37 rooms clear it and
                    // give state 3. No rooms, with the list already emptied, show the empty view.
                    if (infos.size() < 100) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    rooms.addAll(infos);
                    roomCount = rooms.size();
                } else {
                    hasMore = false;
                }

                if (rooms.isEmpty()) {
                    footer.showEmpty(R.drawable.fish_nothing, "世界之美与您只有一步之遥，快去看直播吧~", 167);
                } else if (hasMore) {
                    footer.setState(0);
                } else {
                    footer.setState(3);
                }

                adapter.setData(onlineNum, rooms);
                adapter.notifyDataSetChanged();
            } else {
                // The rooms were already cleared when the refresh started, so the empty view
                // matches the list.
                footer.showEmpty(R.drawable.fish_nothing, "世界之美与您只有一步之遥，快去看直播吧~", 167);
                Utils.showToast(this, message);
            }
        }
    }

}
