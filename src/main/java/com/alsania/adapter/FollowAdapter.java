/*
 * Lists followed users for the friend-feed tabs, each row showing avatar, nickname, a
 * tab-dependent action text and a live badge. setType only stores the tab, and actionText reads it
 * at draw time, so the list must be redrawn (for example through setData) before a new type shows.
 * Tapping a live user enters their room with the avatar. Tapping any other user opens CardActivity
 * with the uid under "id".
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
import com.alsania.data.FollowUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 好友动态四个标签页共用的列表（1 上传、2 礼物、3 关注、4 荣誉）。正在直播的好友点击进入房间，否则打开名片。
 */
public class FollowAdapter extends BaseAdapter {
    private Context context;
    private List<FollowUser> users;
    /**
     * Tab selector read by actionText; any value outside 1 to 4 gives an empty action text.
     */
    private int type = 1;
    private LayoutInflater inflater;

    public FollowAdapter(Context context, List<FollowUser> users) {
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Replaces the list reference without copying it, then redraws; a null list shows no rows
     * because getCount returns 0.
     */
    public void setData(List<FollowUser> users) {
        this.users = users;
        notifyDataSetChanged();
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

    private String actionText() {
        switch (type) {
            case 1:
                return "上传了新照片";
            case 2:
                return "送出了礼物";
            case 3:
                return "关注了新朋友";
            case 4:
                return "获得了新荣誉";
            default:
                return "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are inflated once and their child views cached in a ViewHolder tag, so
        // recycled rows skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feed, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_feed_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_feed_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_feed_content);
            holder.status = (TextView) convertView.findViewById(R.id.tv_feed_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FollowUser user = users.get(position);
        GlideImageLoader.loadRounded(user.getAvatar(), holder.avatar);
        holder.nickname.setText(user.getNickname());
        // With an intro, the content reads the action text, then " · ", then the intro; type 2
        // with intro X gives the gift text followed by " · X". An empty or null intro leaves only
        // the action text.
        holder.content.setText(TextUtils.isEmpty(user.getIntro()) ? actionText() : actionText() + " · " + user.getIntro());
        // Only live status 1 counts as live, and the same test picks the tap target below, so the
        // badge and the click always agree.
        if (user.getLiveStatus() == 1) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("直播中");
        } else {
            holder.status.setVisibility(View.GONE);
        }
        // The listener is set on every bind so a recycled row acts on its current user, not on the
        // one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getLiveStatus() == 1) {
                    AudioShowLauncher.enterRoomWithAvatar(context, user.getRoomId(), user.getAvatar());
                } else {
                    Intent intent = new Intent(context, CardActivity.class);
                    intent.putExtra("id", user.getUid());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
        TextView status;
    }
}
