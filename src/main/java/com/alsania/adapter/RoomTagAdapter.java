/*
 * Splits the rooms under one tag into rows of COLUMNS and hands each row's slice, with the tag id,
 * to a RoomThemeItem view. The row count is the room count divided by COLUMNS, rounded up, so the
 * last row may hold a single room.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.view.RoomThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个标签下的直播间，每行两个房间卡片。卡片按标签 id 决定显示 PK 标志还是角标。
 */
public class RoomTagAdapter extends BaseAdapter {
    private static final int COLUMNS = 2;

    private Context context;
    private int tagId;
    private List<AttentionRoomInfo> rooms;

    public RoomTagAdapter(Context context, int tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    public void setData(List<AttentionRoomInfo> rooms) {
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms == null ? 0 : (rooms.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        // Returns a copy of this row's slice, with the end clamped to the list size. With 5 rooms,
        // row 2 runs from start 4 to min(6, 5) = 5, which is only the fifth room.
        return new ArrayList<>(rooms.subList(position * COLUMNS, Math.min((position + 1) * COLUMNS, rooms.size())));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already a RoomThemeItem; otherwise a new one is
        // built.
        RoomThemeItem item = convertView instanceof RoomThemeItem ? (RoomThemeItem) convertView : new RoomThemeItem(context, null);
        item.setTagId(tagId);
        item.setRooms((List<AttentionRoomInfo>) getItem(position), true, false);
        return item;
    }
}
