/*
 * Lists a user's fans by reusing FollowFragment's paged list with list type 1 and follow buttons
 * on, and adds a per-row follow or unfollow request (task 10052). requestFollowStatus remembers
 * the row and action; onTaskResult updates that row's relation locally on success, shows the
 * server message, and passes every other task to the parent.
 */
package com.alsania.ui.fragments;

import android.os.Bundle;

import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 某个用户的粉丝（10015，type 1），每行可关注或取消关注（10052）。
 */
public class FansFragment extends FollowFragment {
    /**
     * Row index and action of the latest follow request, read back when its 10052 reply arrives to
     * update that row.
     */
    private int operatePosition;
    private int operateType;

    public static FansFragment newInstance(int fuid) {
        FansFragment fragment = new FansFragment();
        Bundle args = new Bundle();
        args.putInt("fuid", fuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int listType() {
        return 1;
    }

    @Override
    protected boolean showFollowButtons() {
        return true;
    }

    /**
     * @param type 1 follow, 2 unfollow
     */
    public void requestFollowStatus(int type, int uid, int position) {
        operateType = type;
        operatePosition = position;
        HashMap<Object, Object> map = new HashMap<>();
        map.put("fuid", uid);
        map.put("type", type);
        getTaskHost().addTask(new TaskRequest(10052, map), getActivity(), handler);
    }

    @Override
    protected void onTaskResult(int what, Object obj) {
        if (what != 10052) {
            super.onTaskResult(what, obj);
            return;
        }
        HashMap<Object, Object> result = (HashMap<Object, Object>) obj;
        if (result == null || getActivity() == null) {
            return;
        }
        int status = (Integer) result.get(ApiConfig.statusCodeKey);
        // The position check skips the update if the list has shrunk below that row, for example
        // after a reload, before the reply came back.
        if ((status == ApiConfig.reservedIntA || status == -770) && operatePosition < friends.size()) {
            friends.get(operatePosition).setRelation(nextRelation(friends.get(operatePosition).getRelation(), operateType));
            adapter.notifyDataSetChanged();
        }
        Utils.showToast(getActivity(), (String) result.get(ApiConfig.messageKey));
    }

    /**
     * Relation 0 none, 1 they follow me, 2 I follow them, 3 both. Following adds my side,
     * unfollowing removes it.
     */
    static int nextRelation(int relation, int type) {
        // Example: relation 1 with type 1 becomes 3, relation 3 with type 2 becomes 1, and a
        // relation already on the requested side is returned unchanged.
        if (type == 1) {
            return relation == 1 ? 3 : (relation == 0 ? 2 : relation);
        }
        return relation == 3 ? 1 : (relation == 2 ? 0 : relation);
    }
}
