/*
 * Shows the contribution list of a guild's members and opens a member's card when a row is tapped.
 * init reads the guild id and name from the Intent and sets the title. A header refresh resets
 * offset and calls loadContributions, which queues task 20023 through addTask with only the guild
 * id in its map. The result comes back through the handler into refresh, which replaces or extends
 * the list. After any non-null list, refresh marks that no further page exists, so scrolling no
 * longer loads.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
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
import com.alsania.adapter.ArmyContributionAdapter;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.ArmyContributionBean;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmyContributionActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;//下拉刷新控件
    private ListView listView;//listview
    private LoadingMoreView footer;//加载更多控件
    private View footerView;
    private int scrollState;
    private boolean hasMore = true;
    private boolean loading = false;
    private static int pageSize = 20;
    private Button leftButton;//标题栏左侧按钮
    private TextView titleView;//标题栏文字

    /**
     * Start position of the next page, advanced by each list received. offset and armyGroupId are
     * static, so they are shared by every instance of this activity.
     */
    private static int offset;
    private static int armyGroupId;
    private String groupName;
    private ArmyContributionAdapter adapter;
    private ArrayList<ArmyContributionBean> contributions = new ArrayList<>();//公会成员的贡献指列表集合类

    /**
     * Delivers task results by passing msg.what, msg.obj and msg.arg1 to refresh as params; any
     * exception refresh throws is printed instead of propagating. The null check makes messages
     * arriving after onDestroy do nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            try {
                refresh(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_contribution);
        init();
    }

    @Override
    public void init() {

        Intent data = getIntent();
        // The guild id arrives as "jid" and its name as "jname", and the name is put in front of
        // the title text.
        armyGroupId = data.getIntExtra("jid", 0);
        groupName = data.getStringExtra("jname");

        leftButton = (Button) findViewById(R.id.btn_nav_left_contribution);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_nav_title_contribution);
        titleView.setText(groupName+getResources().getString(R.string.title_army_contribution));

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_armycontribution);

        listView = (ListView) findViewById(R.id.lv_activity_contribution);

        adapter = new ArmyContributionAdapter(this);
        listView.setAdapter(adapter);
        footer = new LoadingMoreView(this);
        footerView = footer.createView();
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new ContributionItemClickListener());
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();
    }

    /**
     * 加载公会成员贡献指数
     */
    private void loadContributions(int armyGroupId1, final int offset, int pageSize) {
        // Skips the call while an earlier task is pending; refresh clears the flag whenever a
        // result arrives.
        if (loading) {
            return;
        }
        loading = true;
        if (offset == 0) {
            footer.setState(0);
        } else {
            footer.setState(1);
        }
        // The offset and pageSize arguments only choose the footer state; the task map carries
        // just armyGroupId1.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("armyGroupId", armyGroupId1);
        // Task id 20023 is the value refresh matches on when the result comes back through the
        // handler.
        TaskRequest request = new TaskRequest(20023, map);
        addTask(request, this, handler);
    }
    @Override
    public void refresh(Object... params) {
        // The header indicator and the loading flag are reset for every result, before the task id
        // and the map are checked.
        refreshView.finishHeaderRefresh();
        loading = false;
        // params[0] is the message's what, which carries the task id, and params[1] is its obj,
        // the result map.
        int taskId = (int) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map != null) {
            int statusCode = (int) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            if (taskId == 20023) {
                if (statusCode == 0) {
                    @SuppressWarnings("unchecked")
                    ArrayList<ArmyContributionBean> list = (ArrayList<ArmyContributionBean>) map.get("armyContribution");
                    // offset is 0 only after a header refresh, so the old rows are cleared before
                    // the new result is added.
                    if (offset == 0) {
                        contributions.clear();
                    }
                    if (list == null) {
                        footer.setState(2);
                        return;
                    }
                    // Every non-null list ends paging whatever its size, so onScroll returns early
                    // until the next header refresh. offset still grows, for example from 0 to 12
                    // after 12 rows.
                    hasMore = false;
                    footer.setState(2);
                    offset = offset + list.size();
                    contributions.addAll(list);
                    adapter.setData(contributions);
                } else {
                    Utils.showToast(this, message);
                }
            }
        }
    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        offset = 0;
        loadContributions(armyGroupId, offset, pageSize);
    }
    /**
     * 页面销毁处理
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_nav_left_contribution) {
            finish();

        }
    }

    /**
     * The on scroll state changed.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * The on scroll; loads more when the list reaches its end.
     */
    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Nothing happens while the list is idle. A load is tried only during a scroll whose last
        // visible position is the last item, footer included.
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (!hasMore) {
                return;
            }
            loadContributions(armyGroupId, offset, pageSize);
        }
    }
    /**
     * 贡献列表条目点击监听，打开成员名片
     */
    public class ContributionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            if (contributions != null) {
                intent = new Intent(ArmyContributionActivity.this, CardActivity.class);
                // With five entries, position 2 opens entry 4, while positions 3 and 4 fail
                // position < 3 and open nothing.
                if (contributions.size() > 3) {
                    if (position < contributions.size() - 2) {
                        intent.putExtra("id", contributions.get(position + 2).getUid());
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
