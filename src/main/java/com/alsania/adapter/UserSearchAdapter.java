/*
 * Binds OnlineUser search results to user rows and routes taps back to the hosting
 * SearchRoomActivity. The follow button shows the current relation and asks the host to change it,
 * passing the uid and row position. A row tap first has the host save search history, then opens
 * the user's card. Child views are cached in a ViewHolder on each row's tag. The list is set only
 * in the constructor, and a null list shows no rows.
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
import com.alsania.data.OnlineUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.SearchRoomActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 用户搜索结果。点击打开用户名片，关注按钮交给搜索页发请求。
 */
public class UserSearchAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private SearchRoomActivity host;
    private List<OnlineUser> users;
    private LayoutInflater inflater;

    public UserSearchAdapter(Context context, Activity activity, SearchRoomActivity host, List<OnlineUser> users) {
        this.context = context;
        this.activity = activity;
        this.host = host;
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so the follow listener can pass it back to the host.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_row, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.gender = (TextView) convertView.findViewById(R.id.tv_user_gender);
            holder.level = (ImageView) convertView.findViewById(R.id.iv_user_level);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_user_desc);
            // The layout's action button serves as the follow button here.
            holder.follow = (TextView) convertView.findViewById(R.id.tv_user_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OnlineUser user = users.get(position);
        GlideImageLoader.loadRounded(user.getAvatar(), holder.avatar);
        holder.nickname.setText(user.getNickname());
        holder.gender.setText(user.getGender() == 1 ? "♂" : "♀");
        GlideImageLoader.loadImageWithContext(context, user.getLevelUrl(), holder.level);
        holder.desc.setText(user.getIntro());
        // Relations 2 and 3 both count as followed; any other value shows the follow prompt.
        final boolean followed = user.getRelation() == 2 || user.getRelation() == 3;
        holder.follow.setVisibility(View.VISIBLE);
        holder.follow.setText(followed ? "已关注" : "+关注");
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 2 when the row showed as followed and 1 otherwise. The flag is captured
                // at bind time, so it reflects the relation as it was when the row was last drawn.
                host.requestFollow(followed ? 2 : 1, user.getUid(), position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search history is saved on every row tap, before the card opens.
                host.saveSearchHistory();
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", user.getUid());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView gender;
        ImageView level;
        TextView desc;
        TextView follow;
    }
}
