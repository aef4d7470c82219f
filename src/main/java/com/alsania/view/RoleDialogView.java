/*
 * Builds the sheet's view once, loads users page by page through the room activity's task queue,
 * and shows them in a list. getView inflates and caches the root view. It also hooks a scroll
 * listener that asks for the next page when the last row is visible, and starts the first load.
 * Messages whose what is 20108 reach the handler and go to onUsersLoaded, which appends the page,
 * advances startIndex and decides hasNext. The loading flag keeps one request in flight at a time,
 * and detaching the sheet clears the handler so later replies and loads stop.
 */
package com.alsania.view;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.AudienceInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Room sheet listing users with a role: listType 1 shows the room managers, 2 the viewers in the
 * room. Each row offers chat, profile, report, kick and mute; the anchor (myRole 2) can also make
 * or unmake managers. Row taps are handled by the room's clickListener, which finds the user in
 * the row's tag.
 */
public class RoleDialogView {
    /**
     * Records asked for per request. It is also the fallback test for hasNext when a reply has no
     * hasNext integer: a full page of 20 means more may follow.
     */
    private static final int PAGE_SIZE = 20;

    private final AudioShowActivity activity;
    private final int listType;
    private final int myRole;
    /**
     * All rows loaded so far, appended page by page in the order received; the adapter reads
     * straight from this list.
     */
    private final List<AudienceInfo> users = new ArrayList<>();
    private View rootView;
    private TextView emptyView;
    private UserAdapter adapter;
    /**
     * Offset of the next page, equal to the count of users received so far, e.g. 0, then 20 after
     * a full first page.
     */
    private int startIndex;
    /**
     * Starts true so the first load can go out.
     */
    private boolean hasNext = true;
    /**
     * Guards against duplicate requests, since onScroll fires many times while the last row stays
     * visible.
     */
    private boolean loading;

    /**
     * Set to null when the view is detached; loadUsers checks for null so no task is queued
     * without a receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the user-list reply is handled; any other message is ignored.
            if (msg.what == 20108) {
                onUsersLoaded((HashMap<Object, Object>) msg.obj);
            }
        }
    };

    public RoleDialogView(AudioShowActivity activity, int listType, int myRole) {
        this.activity = activity;
        this.listType = listType;
        this.myRole = myRole;
    }

    public View getView() {
        // Later calls return the same view without reloading, so the list keeps its pages.
        if (rootView != null) {
            return rootView;
        }
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_role_dialog, null);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_role_dialog_title);
        titleView.setText(listType == 1 ? R.string.role_dialog_title_manager : R.string.role_dialog_title_audience);
        emptyView = (TextView) rootView.findViewById(R.id.tv_role_dialog_empty);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_role_dialog);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 keeps this quiet before the first page, which getView
                // requests itself; the checks in loadUsers reduce repeated calls to one request
                // per page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadUsers();
                }
            }
        });
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Replies that come after the sheet closed are dropped.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        });
        // The first page is requested here because the scroll listener only fires once rows exist.
        loadUsers();
        return rootView;
    }

    private void loadUsers() {
        if (loading || !hasNext || handler == null) {
            return;
        }
        loading = true;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", activity.getRoomId());
        params.put("startindex", startIndex);
        params.put("recordnum", PAGE_SIZE);
        // The audience list's types: 0 managers, 3 viewers.
        params.put("type", listType == 1 ? 0 : 3);
        activity.addTask(new TaskRequest(20108, params), activity, handler);
    }

    private void onUsersLoaded(HashMap<Object, Object> result) {
        // Cleared before any check so a failed or empty reply does not block later loads.
        loading = false;
        // A null reply leaves hasNext as it is, so the next scroll to the end tries again.
        if (result == null) {
            return;
        }
        Object status = result.get(ApiConfig.statusCodeKey);
        // A missing or non-zero status shows the server's message and stops paging for this sheet.
        if (!(status instanceof Integer) || (Integer) status != 0) {
            Utils.showToast(activity, (String) result.get(ApiConfig.messageKey));
            hasNext = false;
            return;
        }
        // Anchors come first, then viewers, merged into one page; either key may be absent.
        List<AudienceInfo> page = new ArrayList<>();
        Object anchors = result.get("anchor");
        Object viewers = result.get("user");
        if (anchors instanceof List) {
            page.addAll((List<AudienceInfo>) anchors);
        }
        if (viewers instanceof List) {
            page.addAll((List<AudienceInfo>) viewers);
        }
        users.addAll(page);
        // The offset advances by what was actually received, e.g. 12 anchors plus 8 viewers from
        // start 0 gives 20.
        startIndex += page.size();
        Object next = result.get("hasNext");
        // The server's hasNext flag (1 means more) wins. Without it, a page of 20 or more means
        // more may follow, e.g. 15 rows ends paging.
        hasNext = next instanceof Integer ? (Integer) next == 1 : page.size() >= PAGE_SIZE;
        // An empty page ends paging even if the server claimed more, so the scroll listener cannot
        // loop on empty replies.
        if (page.isEmpty()) {
            hasNext = false;
        }
        // The empty text shows only when no users have been loaded at all.
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Click listeners are set once per inflated row; recycled rows keep them and only get
            // new data.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_role_dialog_user, parent, false);
                int[] actions = {R.id.ll_talkto_other, R.id.ll_his_home, R.id.ll_promote_manager,
                        R.id.ll_tip_off, R.id.ll_kicking_user, R.id.ll_forbid_talk};
                for (int id : actions) {
                    convertView.findViewById(id).setOnClickListener(activity.clickListener);
                }
            }
            AudienceInfo user = users.get(position);
            // The room's clickListener reads the user from the row, two levels above the action.
            convertView.setTag(user);
            ((TextView) convertView.findViewById(R.id.tv_role_user_name)).setText(user.nickname);
            GlideImageLoader.loadRounded(user.avatar, (ImageView) convertView.findViewById(R.id.iv_role_user_avatar));

            View promote = convertView.findViewById(R.id.ll_promote_manager);
            // Only the anchor sees this action, and never on a row whose user has role 2.
            if (myRole == 2 && user.role != 2) {
                promote.setVisibility(View.VISIBLE);
                // A user counts as a manager by role 1 or adminFlag 1, and the label then offers
                // to remove that role.
                boolean manager = user.role == 1 || user.adminFlag == 1;
                ((TextView) promote.findViewById(R.id.tv_promote_manager))
                        .setText(manager ? R.string.role_dialog_demote : R.string.role_dialog_promote);
                ((ImageView) promote.findViewById(R.id.iv_promote_manager))
                        .setImageResource(manager ? R.drawable.promote_manager : R.drawable.cancel_promote_manager);
            } else {
                promote.setVisibility(View.GONE);
            }
            // The anchor can be neither kicked nor muted.
            int punish = user.role == 2 ? View.GONE : View.VISIBLE;
            convertView.findViewById(R.id.ll_kicking_user).setVisibility(punish);
            convertView.findViewById(R.id.ll_forbid_talk).setVisibility(punish);
            return convertView;
        }
    }
}
