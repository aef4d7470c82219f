/*
 * Loads a paged list of room audience members for one type, with pull-to-refresh and scroll
 * paging, and reports totals to the parent dialog. requestViewers sends task 20108 with a start
 * offset and page size through the host activity, which answers on the handler; handleResponse
 * then merges anchor and user rows, advances startIndex, refreshes the adapter and pushes counts
 * to the parent. The loading flag allows one request at a time, and refreshPending records a
 * refresh asked for mid-load. onCreate casts the host to AudioShowActivity and the parent to
 * ViewerDialogFragment, so it only works inside that pairing.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mifeng.ui.R;
import com.alsania.adapter.ViewerAdapter;
import com.alsania.data.AppConfig;
import com.alsania.data.AudienceInfo;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewerListDialogFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView refreshView;
    private ListView listView;

    private List<AudienceInfo> viewers = new ArrayList<AudienceInfo>();
    private ViewerAdapter adapter;

    private View footerView;
    private LoadingMoreView loadMoreFooter;
    private AudioShowActivity activity;
    private int type;

    /**
     * Last state seen by onScrollStateChanged; onScroll only pages while the list is moving, not
     * on layout passes.
     */
    private int scrollState;

    private ViewerDialogFragment parentDialog;

    /**
     * True from sending a request until handleResponse runs; it blocks a second request in the
     * meantime.
     */
    private boolean loading;
    private boolean refreshPending = false;

    /**
     * Offset of the next page, equal to the rows received since the last reset to 0; hasNext set
     * to 1 means the server reported more rows.
     */
    private int startIndex = 0;
    private int hasNext = 0;

    private AppConfig terminalInfo;

    /**
     * Storing type in the arguments bundle lets it survive fragment recreation, since initViews
     * reads it back from getArguments.
     */
    public static ViewerListDialogFragment newInstance(int type) {
        ViewerListDialogFragment viewerListDialogFragment = new ViewerListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        viewerListDialogFragment.setArguments(bundle);
        return viewerListDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AudioShowActivity) getActivity();
        parentDialog = (ViewerDialogFragment) getParentFragment();
    }

    @Override
    protected View createContentView() {
        return View.inflate(activity, R.layout.fragment_viewer_list_dialog, null);
    }

    @Override
    protected void initViews() {
        type = getArguments().getInt("type");
        refreshView = (PullToRefreshView) findContentView(R.id.refresh_viewer_list);
        listView = (ListView) findContentView(R.id.lv_viewer_list);
        loadMoreFooter = new LoadingMoreView(getTaskHost());
        footerView = loadMoreFooter.createView();
        adapter = new ViewerAdapter(getTaskHost(), viewers);
        // The footer is added before setAdapter, which older platform versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        terminalInfo = AppPreferences.loadSystemConfig(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row's position equals the list size, so this check ignores taps on
                // it.
                if (position < viewers.size()) {
                    // Rows with userType 100 open the link from the saved login info instead of
                    // the gift sender for that user.
                    if (viewers.get(position).userType == 100) {
                        String link = AppPreferences.loadLoginInfo(activity).getLink();
                        BlockedUserChecker.getInstance().open(activity, link);
                    } else
                        activity.showGiftSender(viewers.get(position).userId);
                }
            }

        });
    }

    private void requestViewers(int start, int len) {
        if (!loading) {
            loading = true;
            // Request fields: startindex is the offset, recordnum the page length, plus terminal,
            // type and roomid.
            HashMap<Object, Object> map = new HashMap<>();
            map.put("startindex", start);
            map.put("recordnum", len);
            map.put("terminal", terminalInfo.getTerminal());
            map.put("type", type);
            map.put("roomid", activity.getRoomId());
            TaskRequest taskRequest = new TaskRequest(
                    20108, map);
            // The reply arrives as a Message on handler and is routed to handleResponse.
            activity.addTask(taskRequest, activity, handler);
        } else if (start == 0) {
            // A refresh asked for while a page is loading; that page's reply is dropped.
            refreshPending = true;
        }
    }

    /**
     * arg0 holds the message what, the result map and arg1, in that order; arg1 is not read.
     */
    public void handleResponse(Object... arg0) {
        // Cleared first so the follow-up requestViewers after a dropped reply is not itself
        // blocked.
        loading = false;
        if (refreshPending) {
            // The reply to the page that was loading when a refresh was asked for: drop it and refresh.
            refreshPending = false;
            requestViewers(0, 20);
            return;
        }
        // Ends the header spinner for every reply that is not dropped, including error statuses.
        refreshView.finishHeaderRefresh();
        int what = (Integer) arg0[0];
        HashMap<String, Object> msgObject = (HashMap<String, Object>) arg0[1];
        if (msgObject != null) {
            int statusCode = (Integer) msgObject
                    .get(ApiConfig.statusCodeKey);
            String message = (String) msgObject.get(ApiConfig.messageKey);
            if (what == 20108) {
                if (statusCode == 0) {
                    int VNUM = 0;
                    int WAND = 0;
                    int ADMINNUM = 0;
                    List<AudienceInfo> viewerNewList = new ArrayList<AudienceInfo>();
                    ArrayList<AudienceInfo> anchorlist = (ArrayList<AudienceInfo>) msgObject
                            .get("anchor");
                    ArrayList<AudienceInfo> userlist = (ArrayList<AudienceInfo>) msgObject
                            .get("user");
                    if (anchorlist != null) {
                        viewerNewList.addAll(anchorlist);
                    }
                    if (userlist != null) {
                        viewerNewList.addAll(userlist);
                    }
                    // A start of 0 marks a first page, so old rows are replaced; e.g. after a
                    // refresh, 2 anchor and 10 user rows leave 12 rows and startIndex 12, and the
                    // next page starts at 12.
                    if (startIndex == 0) {
                        viewers.clear();
                    }
                    startIndex = startIndex + viewerNewList.size();
                    Object next = msgObject.get("hasNext");
                    Object vnum = msgObject.get("vnum_plus_guest");
                    Object wand = msgObject.get("wand_num");
                    Object adminnum = msgObject.get("admin_num");
                    // Values that are not Integer are ignored: hasNext keeps its previous value
                    // and each count falls back to 0.
                    if (next instanceof Integer) {
                        hasNext = ((Integer) next).intValue();
                    }
                    if (vnum instanceof Integer) {
                        VNUM = ((Integer) vnum).intValue();
                    }
                    if (wand instanceof Integer) {
                        WAND = ((Integer) wand).intValue();
                    }
                    if (adminnum instanceof Integer) {
                        ADMINNUM = ((Integer) adminnum).intValue();
                    }
                    // The footer state only changes when more pages exist; otherwise it stays as
                    // it was.
                    if (hasNext == 1) {
                        loadMoreFooter.setState(2);
                    }
                    updateCounts(VNUM, WAND, ADMINNUM);
                    viewers.addAll(viewerNewList);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(
                            activity.getApplicationContext(),
                            message);
                }
            }
        }
    }

    private void updateCounts(int viewerCount, int wardCount, int controlorCount) {
        parentDialog.setCounts(viewerCount, wardCount, controlorCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The sum minus one equals totalItemCount minus one only when the last row, the footer, is
        // visible, e.g. first 10, visible 8, total 18 gives 17 on both sides.
        if (scrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasNext == 1 && !loading) {
                requestViewers(startIndex, 20);
            }
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * onDestroy nulls this field, and the check below reads the field, so replies arriving after
     * destruction are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            try {
                handleResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startIndex = 0;
        requestViewers(startIndex, 20);
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first display, so each return to the screen refreshes
        // the list.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // When switchFragment shows this list again it restarts from offset 0, so a shown tab
        // never keeps a stale page position.
        if (!isHidden) {
            startIndex = 0;
            requestViewers(startIndex, 20);
        }
    }
}
