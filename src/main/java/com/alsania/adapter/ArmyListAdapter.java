/*
 * Shows the weekly legion ranking from fourth place on, one ArmyListBean per recycled
 * item_rank_row view held through a ViewHolder tag. Each bind fills the rank, icon, name, badge,
 * leader and contribution. It also sets a click listener that first calls
 * LoginListDialogActivity.startDefault and only then opens TeamPersonActivity. The list from the
 * constructor or setData is used as given, and a null list shows no rows.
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
import com.alsania.show.bean.ArmyListBean;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 军团周榜第四名以后的条目，前三名在列表头部，所以第 0 行是第 4 名。点击进入军团主页。
 */
public class ArmyListAdapter extends BaseAdapter {
    /**
     * Serves as the context for inflation and image loading and starts the legion page.
     */
    private Activity activity;
    private List<ArmyListBean> armies;
    private LayoutInflater inflater;

    public ArmyListAdapter(Activity activity, List<ArmyListBean> armies) {
        this.activity = activity;
        this.armies = armies;
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<ArmyListBean> armies) {
        this.armies = armies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return armies == null ? 0 : armies.size();
    }

    @Override
    public Object getItem(int position) {
        return armies.get(position);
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
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_rank_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_rank_nickname);
            holder.badge = (ImageView) convertView.findViewById(R.id.iv_rank_level);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_rank_subtitle);
            holder.value = (TextView) convertView.findViewById(R.id.tv_rank_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ArmyListBean army = armies.get(position);
        // The rank is the position plus 4 because places one to three sit in the header: position
        // 0 shows "4" and position 6 shows "10".
        holder.rank.setText(String.valueOf(position + 4));
        // The icon goes through the rounded loader, while the badge uses the plain context loader.
        GlideImageLoader.loadRounded(army.getArmyIconUrl(), holder.icon);
        holder.name.setText(army.getArmyName());
        GlideImageLoader.loadImageWithContext(activity, army.getBadgeUrl(), holder.badge);
        // Set visible on every bind so a recycled row always shows the leader line.
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.subtitle.setText("军团长:" + army.getNickName());
        // A contribution of 1200 reads "贡献 1200".
        holder.value.setText("贡献 " + army.getConValue());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When startDefault returns true the click ends here and the legion page is not
                // opened.
                if (LoginListDialogActivity.startDefault(activity)) {
                    return;
                }
                // The legion id goes under "jid" and its name under "name", the same keys
                // ArmyGroupAdapter uses for this page.
                Intent intent = new Intent(activity, TeamPersonActivity.class);
                intent.putExtra("jid", army.getId());
                intent.putExtra("name", army.getArmyName());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView rank;
        ImageView icon;
        TextView name;
        ImageView badge;
        TextView subtitle;
        TextView value;
    }
}
