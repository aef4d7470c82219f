/*
 * Splits a flat room list into list rows of columns cards each, plus an optional header row with
 * the live count. headerCount and roomRowCount work out the layout, and getItem, getItemViewType
 * and getView map each position through them. Two view types keep the header TextView and the
 * RoomThemeItem rows from being recycled into each other.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.view.RoomThemeItem;

import java.util.List;

/**
 * 直播间列表，每行放 columns 个房间卡片（RoomThemeItem）。有开播人数时第一行显示人数。
 */
public class AttentionRoomAdapter extends BaseAdapter {
    private static final int TYPE_COUNT = 0;
    private static final int TYPE_ROOMS = 1;

    private Context context;
    private int columns;
    private int onlineCount;
    private List<AttentionRoomInfo> rooms;

    public AttentionRoomAdapter(int columns, Context context) {
        this.columns = columns;
        this.context = context;
    }

    /**
     * Only stores the values; the counts and rows are worked out from them each time the list
     * asks.
     */
    public void setData(int onlineCount, List<AttentionRoomInfo> rooms) {
        this.onlineCount = onlineCount;
        this.rooms = rooms;
    }

    private int headerCount() {
        return onlineCount > 0 ? 1 : 0;
    }

    private int roomRowCount() {
        if (rooms == null || rooms.isEmpty()) {
            return 0;
        }
        // Ceiling division: 7 rooms in 3 columns gives (7 + 2) / 3 = 3 rows, and the last row
        // holds one card.
        return (rooms.size() + columns - 1) / columns;
    }

    @Override
    public int getCount() {
        // With no rooms the list is empty even when onlineCount is positive, so the header never
        // shows on its own.
        return roomRowCount() == 0 ? 0 : headerCount() + roomRowCount();
    }

    @Override
    public Object getItem(int position) {
        // Row index after the header. It is negative only at the header position, which returns
        // the count instead of rooms.
        int row = position - headerCount();
        if (row < 0) {
            return onlineCount;
        }
        // For example, row 2 with 3 columns and 7 rooms gives subList(6, 7), a view of the stored
        // list.
        return rooms.subList(row * columns, Math.min((row + 1) * columns, rooms.size()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_COUNT : TYPE_ROOMS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_COUNT) {
            if (convertView == null) {
                // The root of item_theme_title is cast straight to TextView below, so that layout
                // must be a bare TextView.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_title, parent, false);
            }
            ((TextView) convertView).setText(onlineCount + "位主播正在直播");
            return convertView;
        }
        // Recycled card rows are reused; any other view is replaced by a new RoomThemeItem.
        RoomThemeItem item = convertView instanceof RoomThemeItem ? (RoomThemeItem) convertView : new RoomThemeItem(context, null);
        @SuppressWarnings("unchecked")
        List<AttentionRoomInfo> rowRooms = (List<AttentionRoomInfo>) getItem(position);
        // Two columns use the compact (larger) card; otherwise three cards share a row.
        item.setRooms(rowRooms, columns == 2, false);
        return item;
    }
}
