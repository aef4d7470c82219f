/*
 * Flattens the themes into one list of row entries so a ListView can show a title row and then
 * two-card room rows for each theme. setData builds these entries, and getCount, getItem,
 * getItemViewType and getView only read them, choosing the view type by whether an entry is a Row.
 * Each Row keeps its theme id, which getView sets on the RoomThemeItem before its rooms.
 */
package com.alsania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.view.RoomThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅的主题分区：每个主题先是一行标题，再是每行两个房间卡片。
 */
public class CategoryRoomAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ROOMS = 1;
    /**
     * Cards per room row; setData splits each theme's rooms into chunks of this size.
     */
    private static final int COLUMNS = 2;

    private Context context;
    /** One entry per list row: a theme (title row) or a Row of rooms. */
    private List<Object> rows = new ArrayList<>();

    public CategoryRoomAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the rows from the themes; call again after rooms were added to a theme.
     */
    public void setData(List<ShowRoomThemeInfo> themes) {
        // Cleared first so repeated calls don't pile up rows; null themes leave the list empty.
        rows.clear();
        if (themes == null) {
            return;
        }
        for (ShowRoomThemeInfo theme : themes) {
            // A theme without a name gets no title row, but its rooms are still listed.
            if (!TextUtils.isEmpty(theme.themeName)) {
                rows.add(theme);
            }
            List<AttentionRoomInfo> rooms = theme.roominfolist;
            // Steps by COLUMNS: 5 rooms give the chunks [0,2), [2,4) and [4,5), so the last row
            // has one card.
            for (int i = 0; rooms != null && i < rooms.size(); i += COLUMNS) {
                // The chunk is copied into a new ArrayList, so the Row keeps its rooms even if the
                // theme's list changes later.
                rows.add(new Row(theme.theme_id, new ArrayList<>(rooms.subList(i, Math.min(i + COLUMNS, rooms.size())))));
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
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
        // Any entry that is not a Row is a ShowRoomThemeInfo title.
        return rows.get(position) instanceof Row ? TYPE_ROOMS : TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof Row) {
            // Recycled card rows are reused; the view types keep title views out of this branch.
            RoomThemeItem item = convertView instanceof RoomThemeItem ? (RoomThemeItem) convertView : new RoomThemeItem(context, null);
            // The tag id must be set before the rooms, since the cards read it while binding.
            item.setTagId(((Row) row).themeId);
            item.setRooms(((Row) row).rooms, true, false);
            return item;
        }
        if (convertView == null) {
            // The title layout's root is cast to TextView below, so it must be a bare TextView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_title, parent, false);
        }
        ((TextView) convertView).setText(((ShowRoomThemeInfo) row).themeName);
        return convertView;
    }

    /**
     * One room row: up to COLUMNS rooms from a single theme, plus that theme's id.
     */
    private static class Row {
        final int themeId;
        final List<AttentionRoomInfo> rooms;

        Row(int themeId, List<AttentionRoomInfo> rooms) {
            this.themeId = themeId;
            this.rooms = rooms;
        }
    }
}
