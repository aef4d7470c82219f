/*
 * Binds PK ranking entries that come after the top three to the shared rank-row layout, numbering
 * rows from 4 and showing avatar, nickname, an image from mediaUrl, a live label when liveStatus
 * is 1, and the PK value. getView keeps a ViewHolder in each row's tag so recycled rows skip their
 * lookups. A row tap first calls LoginListDialogActivity.startDefault; when that returns true the
 * tap ends there, otherwise CardActivity opens with the entry's uid. setData replaces the list and
 * refreshes.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.PKRankingData;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * PK 榜第四名以后的条目，前三名在列表头部，所以第 0 行是第 4 名。点击打开主播名片。
 */
public class PkRankListAdapter extends BaseAdapter {
    private Activity activity;
    private List<PKRankingData> items;
    private LayoutInflater inflater;

    public PkRankListAdapter(Activity activity, List<PKRankingData> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the list and refreshes the rows; a null list shows no rows.
     */
    public void setData(List<PKRankingData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView never reads it.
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
        ViewHolder holder;
        if (convertView == null) {
            // Only newly inflated rows look up their views; recycled rows reuse the holder from
            // their tag.
            convertView = inflater.inflate(R.layout.item_rank_row, parent, false);
            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.tv_rank_position);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_rank_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_rank_nickname);
            holder.level = (ImageView) convertView.findViewById(R.id.iv_rank_level);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_rank_subtitle);
            holder.value = (TextView) convertView.findViewById(R.id.tv_rank_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PKRankingData data = items.get(position);
        // The top three are shown elsewhere, so position 0 shows "4" and position 6 shows "10".
        holder.rank.setText(String.valueOf(position + 4));
        GlideImageLoader.loadRounded(data.avatar, holder.avatar);
        holder.nickname.setText(data.nickname);
        GlideImageLoader.loadImageWithContext(activity, data.mediaUrl, holder.level);
        // Both branches set the subtitle's visibility, so a recycled row does not keep a live
        // label from another entry.
        if (data.liveStatus == 1) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText("直播中");
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        holder.value.setText("PK值 " + data.contribution);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When startDefault returns true the card is not opened.
                if (LoginListDialogActivity.startDefault(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", data.uid);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so getView does not look them up on each bind.
     */
    private static class ViewHolder {
        TextView rank;
        ImageView avatar;
        TextView nickname;
        ImageView level;
        TextView subtitle;
        TextView value;
    }
}
