/*
 * Shows ranking entries from fourth place on as rows of rank number, rounded avatar, nickname,
 * level badge, optional room number and rank value. Each row reads the RankUser inside a
 * RankResult, and setData swaps the list and redraws. A tap on a row first goes through the login
 * check and only then opens that user's card, with the uid as the "id" extra. The category given
 * at construction decides whether the room number line is shown.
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
import com.alsania.data.RankResult;
import com.alsania.data.RankUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 排行榜第四名以后的条目。前三名在列表头部显示，所以第 0 行是第 4 名。
 */
public class AnchorListAdapter extends BaseAdapter {
    private Activity activity;
    private List<RankResult> anchors;
    /**
     * Fixed at construction; only the value 30 changes the rows, by hiding the room line.
     */
    private int category;
    private LayoutInflater inflater;

    public AnchorListAdapter(Activity activity, List<RankResult> anchors, int category) {
        this.activity = activity;
        this.category = category;
        this.anchors = anchors;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The list may be a view over the caller's list and is read as it is; null empties the rows.
     */
    public void setData(List<RankResult> anchors) {
        this.anchors = anchors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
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
        final RankUser user = anchors.get(position).getUser();
        // Positions are zero-based and this list starts after the three leaders, so row 0 shows
        // rank 4 and row 6 shows rank 10.
        holder.rank.setText(String.valueOf(position + 4));
        GlideImageLoader.loadRounded(user.getAvatar(), holder.avatar);
        holder.nickname.setText(user.getNickname());
        // The level picture comes from the user's credit URL and is loaded with the activity as
        // context.
        GlideImageLoader.loadImageWithContext(activity, user.getCreditUrl(), holder.level);
        // Category 30 ranks users, who have no room of their own.
        if (category == 30) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText("房间号:" + user.getRoomId());
        }
        holder.value.setText(user.getRankValue());
        // A new listener is set on every bind so that a recycled row opens the user it now shows,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors get the login sheet instead of the card.
                if (LoginListDialogActivity.startDefault(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", user.getUid());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView rank;
        ImageView avatar;
        TextView nickname;
        ImageView level;
        TextView subtitle;
        TextView value;
    }
}
