/*
 * Provides a pull-to-refresh, paged list of an anchor's rooms for the show activity, with a
 * load-more footer. createView inflates a portrait or landscape layout and builds the list only
 * when the activity has roomInfo2, then calls stopRefresh. Pages are requested as request 200050
 * with a start index and page size, and handleResponse appends each page, advances startIndex and
 * decides from the page size whether more rows exist. Scrolling to the end loads the next page,
 * and a header refresh resets paging and replaces the handler so any pending reply is discarded.
 * Tapping a room dismisses the gift dialog and enters that room.
 */
package com.alsania.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.RoomManageAdapter;
import com.alsania.data.RoomItem;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.AnchorBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomManageDialog implements PullToRefreshView.OnHeaderRefreshListener{

    private PullToRefreshView refreshView;
    private ListView listView;
    private View contentView;
    private TextView titleText;
    private LoadingMoreView loadMoreFooter;

    private List<RoomItem> items;
    private RoomManageAdapter adapter;
    /**
     * loading and hasMore gate loadRooms, so only one page request is outstanding and none is sent
     * after a short page.
     */
    private boolean hasMore = true;
    private boolean loading;
    /**
     * A reply with fewer rows than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Offset of the next page: the number of rows received since the last refresh.
     */
    private int startIndex;
    /**
     * Last reported scroll state, kept so onScroll loads only while the list is moving, not on
     * layout passes.
     */
    private int scrollState;

    private Context context;
    private AudioShowActivity activity;
    private AnchorBean anchor;

    public RoomManageDialog(AudioShowActivity context, AnchorBean anchor) {
        this.activity = context;
        // The application context is used for inflation and requests; the activity itself is used
        // for the footer, adapter and navigation.
        this.context = activity.getApplicationContext();
        this.anchor = anchor;
    }

    public View createView() {
        // Portrait picks show_room_manage_dialog, and any other value picks
        // show_room_manage_lan_dialog.
        if(activity.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentView = View.inflate(context, R.layout.show_room_manage_dialog, null);
            initViews(contentView);
        } else {
            contentView = View.inflate(context, R.layout.show_room_manage_lan_dialog, null);
            initViews(contentView);
        }
        return contentView;
    }

    private void initViews(View contentView) {
        // Without roomInfo2 no views are found or wired, and these fields stay null.
        if(activity.roomInfo2 != null) {
            loadMoreFooter = new LoadingMoreView(activity);
            refreshView = (PullToRefreshView) contentView.findViewById(R.id.refresh_room_manage_view);
            refreshView.setMovePercent(0.6f);
            listView = (ListView) contentView.findViewById(R.id.lv_room_manage);
            items = new ArrayList<>();
            adapter = new RoomManageAdapter(items, activity, activity.orientation);
            adapter.setAnchorAvatar(anchor.getAnchor_avatar());
            listView.setAdapter(adapter);
            titleText = (TextView) contentView.findViewById(R.id.tv_room_manage_title);
            titleText.setText(context.getResources().getString(R.string.chestbox_item_room_replay));
            listView.addFooterView(loadMoreFooter.createView());
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // load the next page once the user scrolls to the end of the list
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                        // totalItemCount includes the footer row, so this fires when the footer
                        // comes into view; loadRooms drops repeat calls while a page is pending.
                        loadRooms(anchor.getAnchor_uid(), startIndex, pageSize);
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    RoomManageDialog.this.scrollState = scrollState;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Skips the footer row, whose position lies past the room items.
                    if (position >= items.size()) {
                        return;
                    }
                    activity.giftDialog.dismiss();

                    RoomItem roomItem = items.get(position);
                    // Enters the tapped room with its id and type and an empty last argument.
                    AudioShowLauncher.enterRoomWithType(activity, roomItem.getRoomId(), roomItem.getType(),"");
                }
            });
            refreshView.setOnHeaderRefreshListener(this);
            refreshView.setHeaderTextColor("#5a5a5a");
            stopRefresh();

        }

    }

    /**
     * Calls startHeaderRefresh on the refresh view when the views exist; initViews calls it last,
     * after the refresh listener is registered.
     */
    public void stopRefresh() {
        if (refreshView != null) {
            refreshView.startHeaderRefresh();
        }
    }
    /**
     * Current reply handler; onHeaderRefresh may replace it, and each handler checks whether it is
     * still the current one.
     */
    private Handler handler = createHandler();

    private Handler createHandler() {
        return new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply reaching a handler that is no longer current is dropped; this is how
            // onHeaderRefresh discards a stale page.
            if (handler != this)
                return;
            switch (msg.what) {
                default:
                    // Every message goes to handleResponse as what, obj and arg1; arg1 is not read
                    // there.
                    handleResponse(msg.what, msg.obj, msg.arg1);
                    break;

            }

        }
        };
    }
    private void handleResponse(Object... response) {
        // Loading is cleared and the header refresh is finished for any reply, even one with no
        // body or a non-zero status.
        loading = false;
        refreshView.finishHeaderRefresh();
        int responseId = (Integer) response[0];
        HashMap<String, Object> info = (HashMap<String, Object>) response[1];

        if (info != null) {
            int sCode = (Integer) info.get(ApiConfig.statusCodeKey);
            String message = (String) info.get(ApiConfig.messageKey);
            if (responseId == 200050) {
                if (sCode == 0) {
                    // A start index of 0 means a refresh, so the old rows are replaced instead of
                    // appended to.
                    if (startIndex == 0) {
                        items.clear();
                    }
                    List<RoomItem> list = (List<RoomItem>) info.get("entities");
                    if (list != null) {
                        items.addAll(list);
                        // With pageSize 20, a first page of 20 rows sets startIndex to 20 and
                        // keeps hasMore; a second page of 7 sets it to 27 and stops further loads.
                        if (list.size() < pageSize) {
                            hasMore = false;
                            loadMoreFooter.setState(2);
                        } else {
                            loadMoreFooter.setState(0);
                            hasMore = true;
                        }
                        startIndex += list.size();
                    }
                    // The adapter gets the current items even when the reply had no entities list.
                    adapter.setItems(items);
                }
            }

        }
    }

    /**
     * The startIndex parameter shadows the field, and callers pass the field's current value;
     * anchorId is the anchor uid.
     */
    public void loadRooms(int anchorId, int startIndex, int record) {
        if (!loading && hasMore) {
            loading = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("uid", anchorId);
            map.put("startindex", startIndex);
            map.put("recordnum", record);
            // The reply goes to the handler current at this moment; if onHeaderRefresh swaps it
            // before the reply arrives, the reply is ignored.
            activity.addTask(new TaskRequest(200050, map), context, handler);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startIndex = 0;
        hasMore = true;
        // If a page is still pending, a fresh handler makes its reply be ignored, and loading is
        // cleared so the new first-page request is not blocked.
        if (loading) {
            handler = createHandler();
            loading = false;
        }
        loadRooms(anchor.getAnchor_uid(), startIndex, pageSize);
    }
}
