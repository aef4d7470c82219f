/*
 * Binds users who praised the viewer to the shared user-row layout: avatar, nickname, a gender
 * sign, an optional attention-level icon, a live label, signature and the praise count. getView
 * keeps a ViewHolder in each row's tag, so recycled rows skip their lookups. Every optional view
 * has its visibility set on each bind so recycled rows show nothing left over. Tapping a row
 * starts CardActivity with the user's uid under "id".
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.FriendInfo;
import com.alsania.ui.CardActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * "赞我的"通知列表，每行显示点赞次数，点击打开该用户名片。
 */
public class PraiseAdapter extends BaseAdapter {
    /**
     * Used to load the level icon and to start CardActivity from a row tap.
     */
    private Context context;
    private List<FriendInfo> friends;
    private LayoutInflater inflater;

    public PraiseAdapter(Context context, List<FriendInfo> friends) {
        this.context = context;
        this.friends = friends;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView never reads it.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout is shared with other user lists; this list fills its action label with
            // the praise count.
            convertView = inflater.inflate(R.layout.item_user_row, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.gender = (TextView) convertView.findViewById(R.id.tv_user_gender);
            holder.level = (ImageView) convertView.findViewById(R.id.iv_user_level);
            holder.live = (TextView) convertView.findViewById(R.id.tv_user_live);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_user_desc);
            holder.action = (TextView) convertView.findViewById(R.id.tv_user_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FriendInfo friend = friends.get(position);
        GlideImageLoader.loadRounded(friend.getAvatar(), holder.avatar);
        holder.nickname.setText(friend.getNickname());
        // Gender 1 shows ♂; any other value, 0 included, shows ♀.
        holder.gender.setText(friend.getGender() == 1 ? "♂" : "♀");
        // The attention-level icon is shown only when the server sends one.
        if (TextUtils.isEmpty(friend.getAttentionLevelIcon())) {
            // Hidden rather than left with an old image, since the view may come from a recycled
            // row.
            holder.level.setVisibility(View.GONE);
        } else {
            holder.level.setVisibility(View.VISIBLE);
            GlideImageLoader.loadImageWithContext(context, friend.getAttentionLevelIcon(), holder.level);
        }
        // The live label shows only when anchorStatus is 1.
        holder.live.setVisibility(friend.getAnchorStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.desc.setText(friend.getSignature());
        // A count of 5 is shown as "赞5次".
        holder.action.setVisibility(View.VISIBLE);
        // The action view is made visible on every bind, since the shared row layout may have it
        // hidden.
        holder.action.setText("赞" + friend.getPraiseCount() + "次");
        // The listener is replaced on each bind so a recycled row opens the user it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CardActivity.class);
                intent.putExtra("id", friend.getUid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so getView does not look them up on each bind.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView gender;
        ImageView level;
        TextView live;
        TextView desc;
        TextView action;
    }
}
