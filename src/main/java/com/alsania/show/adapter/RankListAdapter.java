/*
 * Lists the fan contribution ranking from the fourth entry on; the list it holds still starts at
 * first place. HEADER_COUNT shifts every index: getCount subtracts it, getItem and getView add it,
 * and the rank label adds it plus one. setData only swaps the list reference, so the caller has to
 * call notifyDataSetChanged afterwards. Rows cache their views in a ViewHolder, and tapping a row
 * opens the user's card unless the user is hidden.
 */
package com.alsania.show.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ClothItem;
import com.alsania.ui.CardActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 粉丝贡献榜。页面把整个榜单交给这里，前三名已在列表头部，所以从第 4 名开始显示。
 * 隐身的用户不能打开名片。
 */
public class RankListAdapter extends BaseAdapter {
    /**
     * The number of top entries shown elsewhere. getCount, getItem and getView must all use this
     * same offset.
     */
    private static final int HEADER_COUNT = 3;

    private Activity activity;
    private List<ClothItem> users;
    private LayoutInflater inflater;

    public RankListAdapter(Activity activity, List<ClothItem> users) {
        this.activity = activity;
        this.users = users;
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<ClothItem> users) {
        // No redraw is triggered here; the list updates only after notifyDataSetChanged.
        this.users = users;
    }

    @Override
    public int getCount() {
        // With 10 users there are 7 rows. With 2 users, 2 − 3 would be −1, so max clamps it to 0
        // rows.
        return users == null ? 0 : Math.max(0, users.size() - HEADER_COUNT);
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to list index 3, the fourth-ranked user.
        return users.get(position + HEADER_COUNT);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created only when a new row is inflated. It is stored as the tag so recycled
        // rows can skip the findViewById lookups.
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
        final ClothItem user = users.get(position + HEADER_COUNT);
        // Position 0 reads user index 3 and shows rank "4".
        holder.rank.setText(String.valueOf(position + HEADER_COUNT + 1));
        GlideImageLoader.loadRounded(user.getAvatar(), holder.avatar);
        holder.nickname.setText(user.getNickname());
        GlideImageLoader.loadImageWithContext(activity, user.getLevelUrl(), holder.level);
        // The subtitle is made visible on every bind, so a recycled row always shows it.
        holder.subtitle.setVisibility(View.VISIBLE);
        // Gender 2 shows ♀; any other value, including 0, shows ♂.
        holder.subtitle.setText(user.getGender() == 2 ? "♀" : "♂");
        holder.value.setText("贡献" + user.getContribution() + "蜜金");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden users get no card, and the tap does nothing.
                if (user.isHidden()) {
                    return;
                }
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", user.getUid());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches one row's six views.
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
