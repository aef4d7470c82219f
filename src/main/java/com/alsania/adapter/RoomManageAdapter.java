/*
 * Lists an anchor's rooms in the replay panel, one RoomItem per row with avatar, nickname, room
 * number and a live-or-replay label. The panel supplies an anchor avatar used when an item has
 * none. The orientation is fixed at construction and decides the text colours. setItems swaps the
 * list and refreshes.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.RoomItem;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 房间"回放"面板里主播的房间列表。条目没有头像时用主播头像；横屏时文字为白色。点击由面板处理（进入房间）。
 */
public class RoomManageAdapter extends BaseAdapter {
    private List<RoomItem> items;
    private Context context;
    /**
     * An android.content.res.Configuration orientation value. It is read on every bind but has no
     * setter, so it stays as it was passed to the constructor.
     */
    private int orientation;
    private String anchorAvatar;
    private LayoutInflater inflater;

    public RoomManageAdapter(List<RoomItem> items, Context context, int orientation) {
        this.items = items;
        this.context = context;
        this.orientation = orientation;
        inflater = LayoutInflater.from(context);
    }

    /**
     * This does not refresh the list, so rows already drawn keep their old fallback until they are
     * bound again.
     */
    public void setAnchorAvatar(String anchorAvatar) {
        this.anchorAvatar = anchorAvatar;
    }

    public void setItems(List<RoomItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_room_replay, parent, false);
        }
        RoomItem item = items.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_replay_avatar);
        TextView title = (TextView) convertView.findViewById(R.id.tv_replay_title);
        TextView room = (TextView) convertView.findViewById(R.id.tv_replay_room);
        TextView type = (TextView) convertView.findViewById(R.id.tv_replay_type);
        // An empty or null item avatar falls back to anchorAvatar, which stays null until
        // setAnchorAvatar is called.
        GlideImageLoader.loadRounded(TextUtils.isEmpty(item.getAvatar()) ? anchorAvatar : item.getAvatar(), avatar);
        title.setText(item.getNickname());
        room.setText("房间号:" + item.getRoomId());
        // Type 0 is the live room; other types are replays.
        type.setText(item.getType() == 0 ? "直播" : "回放");
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Both text colours are set for either orientation, so a recycled row does not keep stale
        // colours.
        title.setTextColor(landscape ? Color.WHITE : Color.parseColor("#333333"));
        room.setTextColor(landscape ? Color.parseColor("#cccccc") : Color.parseColor("#999999"));
        return convertView;
    }
}
