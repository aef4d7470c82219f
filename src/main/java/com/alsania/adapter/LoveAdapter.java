/*
 * Lists the users who liked the current user in the shared user-row layout. Each row binds avatar,
 * nickname, gender sign, an optional attention-level icon, a live badge and the signature. The
 * action button is always hidden and no click listener is set here, so taps go to the list's own
 * item handling.
 */
package com.alsania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.FriendInfo;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * "喜欢我的"通知列表。点击由页面处理（打开名片）。
 */
public class LoveAdapter extends BaseAdapter {
    private Context context;
    private List<FriendInfo> friends;
    private LayoutInflater inflater;

    public LoveAdapter(Context context, List<FriendInfo> friends) {
        this.context = context;
        this.friends = friends;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
        // Child views are looked up once per inflated row and kept in a ViewHolder tag for reuse.
        if (convertView == null) {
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
        // Gender 1 gives the male sign; every other value gives the female sign.
        holder.gender.setText(friend.getGender() == 1 ? "♂" : "♀");
        // The attention-level icon is shown only when the server sends one.
        if (TextUtils.isEmpty(friend.getAttentionLevelIcon())) {
            // Hiding the icon when the value is empty keeps a recycled row from showing the
            // previous user's icon.
            holder.level.setVisibility(View.GONE);
        } else {
            holder.level.setVisibility(View.VISIBLE);
            GlideImageLoader.loadImageWithContext(context, friend.getAttentionLevelIcon(), holder.level);
        }
        // Only anchor status 1 shows the live badge.
        holder.live.setVisibility(friend.getAnchorStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.desc.setText(friend.getSignature());
        // Set on every bind because the shared row layout has an action button this list doesn't
        // use.
        holder.action.setVisibility(View.GONE);
        return convertView;
    }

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
