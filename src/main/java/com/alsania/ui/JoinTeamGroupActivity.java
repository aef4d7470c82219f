/*
 * Lists team groups the logged-in user can join, fetched from the server in pages of 20.
 * Pull-to-refresh restarts the list at offset 0, and scrolling to the footer loads the next page.
 * Each request carries the refresh generation current when it was sent, so answers that arrive
 * after a newer refresh are dropped. Tapping a row's join control sends an application for that
 * group. The title bar's right button opens a menu dialog that leads to the create and search
 * screens.
 */
package com.alsania.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.ArmyGroupAdapter;
import com.alsania.data.StatusRequest;
import com.alsania.data.TeamGroupListResponse;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.show.bean.TeamGroupBean;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyFunctionDialog;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinTeamGroupActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView refreshView;
    private ListView listView;
    private LoadingMoreView footer;
    private View footerView;
    private ArmyGroupAdapter adapter;
    /**
     * Offset of the next page, equal to the number of groups received since the last refresh. For
     * example, after two full pages it is 40.
     */
    private int startIndex = 0;
    /**
     * Last state reported by onScrollStateChanged. onScroll loads more only while this is not
     * idle, which skips the calls made during layout.
     */
    private int scrollState;
    /**
     * True only when the last page came back full, with 20 items.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * Incremented on every refresh. A response is applied only if it was sent under the current
     * value.
     */
    private int requestGeneration = 0;
    /**
     * Accumulated rows handed to the adapter. They are cleared only when a first-page answer
     * arrives, so old rows stay visible while a refresh is in flight.
     */
    private ArrayList<TeamGroupBean> groups = new ArrayList<>();
    private UserInfo userInfo;
    private Dialog coverDialog;
    private Button rightButton;
    private RelativeLayout mineLayout, searchLayout;
    private ArmyFunctionDialog joinDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_manager_layout);
        // Must be loaded before init, because every request sends its uid.
        userInfo = AppPreferences.loadLoginInfo(this);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(getResources().getString(R.string.join_team));
        ((TextView) findViewById(R.id.tv_nav_right)).setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setBackgroundResource(R.drawable.icon_army_title_open);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // Built once here and reused by showCoverDialog and dismissCoverDialog.
        coverDialog = new Dialog(this, R.style.armydialog);
        coverDialog.setContentView(R.layout.dialog_army_cover);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (ListView) findViewById(R.id.lv_store_content);
        footer = new LoadingMoreView(this);
        footerView = footer.createView();
        // The footer is added before setAdapter, the order older ListView versions require for
        // footer views.
        listView.addFooterView(footerView);
        adapter = new ArmyGroupAdapter(this, this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // Starts the pull-to-refresh header. The first page is requested from onHeaderRefresh.
        refreshView.startHeaderRefresh();
    }

    /**
     * The loading flag blocks overlapping requests and is cleared in handleGroupList or when a
     * refresh starts. The footer state is 0 for the first page and 1 for later pages.
     */
    private void loadGroups() {
        if (!loading) {
            loading = true;
            if (startIndex == 0) {
                footer.setState(0);
            } else {
                footer.setState(1);
            }
            RequestParams params = new RequestParams();
            params.put("uid", userInfo.getUid());
            params.put("startindex", startIndex);
            // The page size of 20 must match the "fewer than 20" check in handleGroupList that
            // ends paging.
            params.put("recordnum", 20);
            String url = HttpRequest2.buildUrl("armyservice11/armygroupinfo/getarmygrouplist.do", 1);
            TeamGroupListResponse teamGroupListResponse = new TeamGroupListResponse();
            // Captures the generation at send time so the callback can tell whether a refresh
            // happened while this request was in flight.
            final int generation = requestGeneration;

            new HttpRequest2(url, params, teamGroupListResponse, this)
                    .sendRequest(new OnRequestFinishListener() {

                        @Override
                        public void onRequestFinish(HttpRequest2 request, Object result) {
                            // A stale answer returns here without touching the list, the offset or
                            // the loading flag.
                            if (generation != requestGeneration) {
                                return;
                            }
                            HashMap< Object, Object > data = (HashMap< Object, Object >) result;
                            handleGroupList(data);
                        }
                    });
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Example: a page-two request is in flight with startIndex 20 and generation 3. A refresh
        // sets startIndex to 0 and generation to 4, so when the old answer arrives it sees 3 != 4
        // and is dropped. Clearing loading lets the new first-page request go out even though the
        // old one never finished.
        startIndex = 0;
        requestGeneration++;
        loading = false;
        loadGroups();
    }

    private void handleGroupList(HashMap< Object, Object > params) {
        // The spinner and the loading flag are reset even for a null or failed answer, so a later
        // pull or scroll can retry.
        refreshView.finishHeaderRefresh();
        loading = false;
        if (params != null) {
            int statusCode = (Integer) params.get(ApiConfig.statusCodeKey);
            String message = (String) params.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.successCode) {
                ArrayList< TeamGroupBean > groupList = (ArrayList< TeamGroupBean >)
                        params.get("armyGroupList");
                // A first-page answer replaces the list instead of appending to it.
                if (startIndex == 0) {
                    groups.clear();
                }
                if (null != groupList && !groupList.isEmpty()) {
                    groups.addAll(groupList);
                    // Example: a 20-item page sets hasMore and moves startIndex from 0 to 20. A
                    // following 7-item page clears hasMore, moves startIndex to 27, and puts the
                    // footer in state 2. An empty page leaves startIndex unchanged.
                    if (groupList.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    startIndex += groupList.size();
                } else {
                    hasMore = false;
                }
                if (hasMore) {
                    footer.setState(0);
                } else {
                    footer.setState(2);
                }
                adapter.setData(groups);
            } else {
                // On failure the list is left as it was, and the footer keeps the state 0 or 1 set
                // by loadGroups.
                Utils.showToast(this, message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_right:
                // Switches the icon to its closed look. resetRightButton switches it back.
                rightButton.setBackgroundResource(R.drawable.icon_army_title_close);
                showJoinMenu();
                break;
            case R.id.tv_team_group_join:
                // The clicked view's tag must hold the TeamGroupBean of its row.
                TeamGroupBean groupBean = (TeamGroupBean) view.getTag();
                int groupId = groupBean.getId();
                applyToJoin(groupId);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new menu dialog on every tap. Each menu item starts its screen and then closes the
     * dialog.
     */
    private void showJoinMenu() {
        joinDialog = new ArmyFunctionDialog(this, this, R.style.armydialog);
        joinDialog.setCanceledOnTouchOutside(true);
        joinDialog.setContentView(R.layout.layout_join_team);
        mineLayout = (RelativeLayout) joinDialog.findViewById(R.id.layout_dialog_army_function_mine);
        searchLayout = (RelativeLayout) joinDialog.findViewById(R.id.layout_dialog_army_function_search);
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinTeamGroupActivity.this, ArmyCreateActivity.class);
                startActivity(intent);
                joinDialog.dismiss();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinTeamGroupActivity.this, SearchArmyActivity.class);
                startActivity(intent);
                joinDialog.dismiss();
            }
        });
        // Places the dialog just below the status bar and title bar and lets it fill the rest of
        // the screen. For example, with a 1920 px screen, frame.top 60 and a 135 px title bar, y
        // is 195 and the height is 1725.
        int screen_height = getWindowManager().getDefaultDisplay().getHeight();
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the window's visible frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        joinDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        Window dialogWindow = joinDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.x = 0;
        int titlebarHight = (int) getResources().getDimension(R.dimen.titlebar_high);
        lp.y = titlebarHight + statusBarHeight;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = screen_height - titlebarHight - statusBarHeight;
        dialogWindow.setAttributes(lp);
        joinDialog.show();
    }

    /**
     * Uses the same top offset as the join menu, but the height subtracts only the title bar. With
     * the numbers above, the height is 1785.
     */
    public void showCoverDialog() {
        int screen_height = getWindowManager().getDefaultDisplay().getHeight();
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        coverDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnimCover);
        Window dialogWindow = coverDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.x = 0;
        int titlebarHight = (int) getResources().getDimension(R.dimen.titlebar_high);
        lp.y = statusBarHeight + titlebarHight;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = screen_height - titlebarHight;
        dialogWindow.setAttributes(lp);
        coverDialog.show();
    }

    public void dismissCoverDialog() {
        if (null != coverDialog) {
            coverDialog.dismiss();
        }
    }

    public void resetRightButton() {
        if (null != rightButton) {
            rightButton.setBackgroundResource(R.drawable.icon_army_title_open);
        }
    }

    /**
     * There is no in-flight guard here, so each tap sends a separate application.
     */
    private void applyToJoin(int armyId) {
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("armyGroupId", armyId);
        String url = HttpRequest2.buildUrl("armyservice11/custarmygroupmemberapply/savearmygroupmemberapply" +
                ".do", 1);
        StatusRequest statusRequest = new StatusRequest();

        new HttpRequest2(url, params, statusRequest, this)
                .sendRequest(new OnRequestFinishListener() {

                    @Override
                    public void onRequestFinish(HttpRequest2 request, Object result) {
                        HashMap< Object, Object > data = (HashMap< Object, Object >) result;
                        handleApplyResult(data);
                    }
                });

    }

    private void handleApplyResult(HashMap< Object, Object > params) {
        if (params != null) {
            int statusCode = (Integer) params.get(ApiConfig.statusCodeKey);
            String message = (String) params.get(ApiConfig.messageKey);
            // Success is tested against status 0 here, while handleGroupList compares with
            // ApiConfig.successCode.
            if (statusCode == 0) {
                String successInfo = getResources().getString(R.string.army_team_apply_success_tip);
                Utils.showToast(this, successInfo);
            } else {
                Utils.showToast(this, message);
            }
        }
    }


    @Override
    public void refresh(Object... params) {

    }

    /**
     * The footer counts in totalItemCount, so this test is true when the footer is visible. For
     * example, with 20 rows plus the footer, firstVisibleItem 15 and visibleItemCount 6 give
     * 15+6-1 = 20 = 21-1, which triggers a load if more pages exist and none is loading.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE)
            if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                if (hasMore && !loading) {
                    loadGroups();
                }
            }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
