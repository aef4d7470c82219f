/*
 * Renders watch history in a BaseQuickAdapter list, one item per HistoryGroup. Each item has a
 * date title and a row inflated for each anchor in the group. A row shows avatar, nickname, level
 * icon and either a live label or the room number. The follow button posts a HistoryRecordEvent
 * with the follow type, the anchor uid and the group and row indexes, and leaves the request and
 * any redraw to the receiver. Tapping the row enters a live room or opens CardActivity.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.data.HistoryGroup;
import com.alsania.event.HistoryRecordEvent;
import com.alsania.show.bean.RecommendAnchorInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.GlideImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 观看历史，按日期分组：每组一个日期标题和当天看过的主播。关注按钮发出
 * HistoryRecordEvent(FOLLOW, 类型, uid 字符串, 组下标, 组内下标)，由页面发请求。
 */
public class HistoryItemAdapter extends BaseQuickAdapter<HistoryGroup, BaseViewHolder> {
    /**
     * The same list handed to the base class, kept so convert can find a group's index.
     */
    private List<HistoryGroup> groups;

    public HistoryItemAdapter(int layoutResId, List<HistoryGroup> groups, Context context) {
        super(layoutResId, groups);
        this.groups = groups;
        // mContext is the base class's context field; convert uses it to inflate rows and open
        // pages.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HistoryGroup group) {
        // The group index is found by searching the list at bind time, and every follow event from
        // this group's rows carries it.
        final int groupIndex = groups.indexOf(group);
        TextView date = helper.getView(R.id.tv_history_date);
        LinearLayout roomsLayout = helper.getView(R.id.ll_history_rooms);
        date.setText(group.getDate());
        // Rows are rebuilt on every bind so a recycled item view doesn't keep the previous group's
        // anchors.
        roomsLayout.removeAllViews();
        List<RecommendAnchorInfo> rooms = group.getRooms();
        if (rooms == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < rooms.size(); i++) {
            final int itemIndex = i;
            final RecommendAnchorInfo room = rooms.get(i);
            View row = inflater.inflate(R.layout.item_history_room, roomsLayout, false);
            GlideImageLoader.loadRounded(room.getAvatar(), (ImageView) row.findViewById(R.id.iv_history_avatar));
            ((TextView) row.findViewById(R.id.tv_history_nickname)).setText(room.getNickname());
            GlideImageLoader.loadImageWithContext(mContext, room.getLevel_url(), (ImageView) row.findViewById(R.id.iv_history_level));
            TextView status = (TextView) row.findViewById(R.id.tv_history_status);
            // Live status 1 shows the live label; otherwise the room number shows, so room 1234
            // reads "房间号:1234".
            status.setText(room.getLive_status() == 1 ? "直播中" : "房间号:" + room.getRoomid());
            // Relation 2 and 3 mean the anchor is followed already.
            final boolean followed = room.getRelation() == 2 || room.getRelation() == 3;
            TextView follow = (TextView) row.findViewById(R.id.tv_history_follow);
            follow.setText(followed ? "已关注" : "+关注");
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends 2 to unfollow an anchor already followed and 1 to follow; the label
                    // isn't changed here.
                    EventBus.getDefault().post(new HistoryRecordEvent(HistoryRecordEvent.Type.FOLLOW,
                            followed ? 2 : 1, room.getUid(), groupIndex, itemIndex));
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room.getLive_status() == 1) {
                        AudioShowLauncher.enterRoomWithAvatar(mContext, room.getRoomid(), room.getBig_avatar());
                    } else {
                        Intent intent = new Intent(mContext, CardActivity.class);
                        // The uid arrives as a string and is parsed to an int for the card page's
                        // "id" extra.
                        intent.putExtra("id", Integer.parseInt(room.getUid()));
                        mContext.startActivity(intent);
                    }
                }
            });
            roomsLayout.addView(row);
        }
    }
}
