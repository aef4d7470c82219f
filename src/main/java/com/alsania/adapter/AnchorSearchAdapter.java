/*
 * Binds search results of online users to rows of avatar, nickname, gender mark, level badge, live
 * mark, description and a follow button. The adapter only renders: the follow button and the row
 * tap call back into the SearchRoomActivity host, which receives the follow action code, the uid
 * and the row position. A row tap has the host save the search history first, then enters the live
 * room or opens the user card, depending on the live status.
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
import com.alsania.data.OnlineUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.SearchRoomActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 主播搜索结果。正在直播的主播点击进入房间，其他点击打开名片；关注按钮交给搜索页发请求。
 */
public class AnchorSearchAdapter extends BaseAdapter {
    private Context context;
    /**
     * The search screen that sends the follow request and keeps the search history; every click in
     * a row goes through it.
     */
    private SearchRoomActivity host;
    private List<OnlineUser> anchors;
    private LayoutInflater inflater;

    public AnchorSearchAdapter(Context context, SearchRoomActivity host, List<OnlineUser> anchors) {
        this.context = context;
        this.host = host;
        this.anchors = anchors;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<OnlineUser> anchors) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_row, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.gender = (TextView) convertView.findViewById(R.id.tv_user_gender);
            holder.level = (ImageView) convertView.findViewById(R.id.iv_user_level);
            holder.live = (TextView) convertView.findViewById(R.id.tv_user_live);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_user_desc);
            holder.follow = (TextView) convertView.findViewById(R.id.tv_user_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OnlineUser anchor = anchors.get(position);
        GlideImageLoader.loadRounded(anchor.getAvatar(), holder.avatar);
        holder.nickname.setText(anchor.getNickname());
        // Only gender 1 gets the male sign; 0 or any other value shows the female sign.
        holder.gender.setText(anchor.getGender() == 1 ? "♂" : "♀");
        GlideImageLoader.loadImageWithContext(context, anchor.getLevelUrl(), holder.level);
        // Live status 1 alone shows the live mark, and the same test later picks the room over the
        // card on a tap.
        if (anchor.getLiveStatus() == 1) {
            holder.live.setVisibility(View.VISIBLE);
        } else {
            holder.live.setVisibility(View.GONE);
        }
        // An empty or null intro falls back to the room number, so room 8001 shows as 房间号:8001.
        holder.desc.setText(TextUtils.isEmpty(anchor.getIntro()) ? "房间号:" + anchor.getRoomId() : anchor.getIntro());
        // Relations 0 and 1 are "not followed", 2 and 3 "followed".
        final boolean followed = anchor.getRelation() == 2 || anchor.getRelation() == 3;
        holder.follow.setVisibility(View.VISIBLE);
        holder.follow.setText(followed ? "已关注" : "+关注");
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action code is the opposite of the shown state: a followed user sends 2, one
                // not followed sends 1; the position lets the host find the row to update.
                host.requestFollow(followed ? 2 : 1, anchor.getUid(), position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is saved before leaving the screen, whichever target the tap opens.
                host.saveSearchHistory();
                if (anchor.getLiveStatus() == 1) {
                    AudioShowLauncher.enterRoomWithAvatar(context, anchor.getRoomId(), "");
                } else {
                    Intent intent = new Intent(context, CardActivity.class);
                    intent.putExtra("id", anchor.getUid());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView gender;
        ImageView level;
        TextView live;
        TextView desc;
        TextView follow;
    }
}
