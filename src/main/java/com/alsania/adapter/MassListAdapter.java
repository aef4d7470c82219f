/*
 * Binds team members to rows of the shared rank-row layout, numbering rows from 1 and showing
 * avatar, nickname, a badge image and a contribution total. getView creates a ViewHolder only when
 * it inflates a new row and keeps it in the row's tag, so recycled rows skip the findViewById
 * lookups. Tapping a row starts CardActivity with the member's uid under the "id" extra.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.TeamMemberListBean;
import com.alsania.ui.CardActivity;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 军团主页的成员列表：头像、昵称、军衔和贡献值，点击打开成员名片。列表为 null 时不显示任何行。
 */
public class MassListAdapter extends BaseAdapter {
    /**
     * Used both to load the badge image and to start CardActivity when a row is tapped.
     */
    private Context context;
    private List<TeamMemberListBean> members;
    private LayoutInflater inflater;

    public MassListAdapter(Context context, List<TeamMemberListBean> members) {
        this.context = context;
        this.members = members;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a row and never reads the
        // list.
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; rows have no stable identity beyond their place in the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row needs its child views looked up; a recycled row brings its
        // holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_row, parent, false);
            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.tv_rank_position);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_rank_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_rank_nickname);
            holder.badge = (ImageView) convertView.findViewById(R.id.iv_rank_level);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_rank_subtitle);
            holder.value = (TextView) convertView.findViewById(R.id.tv_rank_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TeamMemberListBean member = members.get(position);
        // Positions start at 0, so the first row shows "1".
        holder.rank.setText(String.valueOf(position + 1));
        GlideImageLoader.loadRounded(member.getAvatar(), holder.avatar);
        holder.nickname.setText(member.getNickName());
        // The badge path goes through Utils.getImageUrl before loading, while the avatar URL is
        // loaded as it comes.
        GlideImageLoader.loadImageWithContext(context, Utils.getImageUrl(member.getNormalImage()), holder.badge);
        // The subtitle is hidden on every bind, so this list never shows it, even on a recycled
        // row.
        holder.subtitle.setVisibility(View.GONE);
        holder.value.setText("贡献 " + member.getToltalContribution());
        // The listener is replaced on each bind, so a recycled row opens the member it now shows,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CardActivity.class);
                intent.putExtra("id", member.getUid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView rank;
        ImageView avatar;
        TextView nickname;
        ImageView badge;
        TextView subtitle;
        TextView value;
    }
}
