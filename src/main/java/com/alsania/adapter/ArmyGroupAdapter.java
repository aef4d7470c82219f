/*
 * Binds each TeamGroupBean in a list of joinable legions to a recycled item_army_group row,
 * keeping the row's child views in a ViewHolder stored as its tag. setData swaps the list and
 * redraws, and getCount treats a null list as empty. Every bind rewrites the join button's text,
 * enabled state, tag and listener from the legion's applystatus. The whole row opens
 * TeamPersonActivity with the legion's id and name. The join request is left to the listener
 * passed in, which reaches the legion through the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.TeamGroupBean;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 可加入的军团列表。"申请加入"的 tag 是该军团，点击交给页面发申请；点击整行进入军团主页。
 */
public class ArmyGroupAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts the legion page; context is used for inflation and image loading.
     */
    private Activity activity;
    /**
     * One listener is shared by every row. It receives the join TextView, whose tag holds that
     * row's TeamGroupBean.
     */
    private View.OnClickListener joinListener;
    private LayoutInflater inflater;
    private List<TeamGroupBean> groups;

    public ArmyGroupAdapter(Context context, Activity activity, View.OnClickListener joinListener) {
        this.context = context;
        this.activity = activity;
        this.joinListener = joinListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference as it is and redraws every row.
     */
    public void setData(List<TeamGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row, so the lookups run once per inflated view; a
        // recycled view gives back its holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_army_group, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_army_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_army_name);
            holder.badge = (ImageView) convertView.findViewById(R.id.iv_army_badge);
            holder.level = (TextView) convertView.findViewById(R.id.tv_army_level);
            holder.leader = (TextView) convertView.findViewById(R.id.tv_army_leader);
            holder.members = (TextView) convertView.findViewById(R.id.tv_army_members);
            holder.join = (TextView) convertView.findViewById(R.id.tv_team_group_join);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TeamGroupBean group = groups.get(position);
        GlideImageLoader.loadImageWithContext(context, group.getArmyIconUrl(), holder.icon);
        holder.name.setText(group.getArmyName());
        GlideImageLoader.loadImageWithContext(context, group.getBadgeUrl(), holder.badge);
        // For example, a shown level of 5 gives "Lv.5", and 12 joined out of 50 gives "成员 12/50".
        holder.level.setText("Lv." + group.getLevelNumShow());
        holder.leader.setText("军团长:" + group.getNickName());
        holder.members.setText("成员 " + group.getContainPerson() + "/" + group.getTotalMember());
        // applystatus 1 means this user has already applied and is waiting for review.
        if (group.getApplystatus() == 1) {
            // Both branches set the text, enabled state and listener because rows are recycled.
            // Without this, an applied row could keep an earlier legion's clickable join button.
            holder.join.setText("已申请");
            holder.join.setEnabled(false);
            holder.join.setOnClickListener(null);
        } else {
            holder.join.setText("申请加入");
            holder.join.setEnabled(true);
            holder.join.setTag(group);
            holder.join.setOnClickListener(joinListener);
        }
        // A new listener is made on each bind so it captures this row's group, not the one the
        // recycled view showed first.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TeamPersonActivity.class);
                intent.putExtra("jid", group.getId());
                intent.putExtra("name", group.getArmyName());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView badge;
        TextView level;
        TextView leader;
        TextView members;
        TextView join;
    }
}
