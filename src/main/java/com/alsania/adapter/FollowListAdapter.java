/*
 * Binds FriendInfo rows for a RecyclerView follow or fan list: avatar, nickname, a gender sign, a
 * live badge and the signature, with the level icon always hidden. Row taps go to the optional
 * item listener with the friend and its current adapter position. When isSelf is set, each row
 * also gets a follow button labelled from the relation value. Tapping that button posts a
 * HistoryRecordEvent on the default EventBus and does not change the list, so whoever receives the
 * event must update the data and refresh.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.alsania.data.FriendInfo;
import com.alsania.event.HistoryRecordEvent;
import com.alsania.utils.GlideImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 关注/粉丝列表。看自己的列表时每行带关注按钮，点击后发出 HistoryRecordEvent(FOLLOW, 类型, uid, 位置)，
 * 由页面发请求并更新关系（1 关注，2 取消关注）。
 */
public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.ViewHolder> {
    private Context context;
    private List<FriendInfo> friends;
    /**
     * Decides whether the follow button shows; setSelf changes it without a refresh, so rows bound
     * earlier keep their old state until they are bound again.
     */
    private boolean isSelf;
    private AdapterListeners.OnItemClickListener itemClickListener;

    public FollowListAdapter(Context context, List<FriendInfo> friends, boolean isSelf) {
        this.context = context;
        this.friends = friends;
        this.isSelf = isSelf;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public void setOnItemClickListener(AdapterListeners.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FriendInfo friend = friends.get(position);
        GlideImageLoader.loadRounded(friend.getAvatar(), holder.avatar);
        holder.nickname.setText(friend.getNickname());
        // Gender 1 shows the male sign; any other value, including 0, shows the female sign.
        holder.gender.setText(friend.getGender() == 1 ? "♂" : "♀");
        holder.level.setVisibility(View.GONE);
        holder.live.setVisibility(friend.getAnchorStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.desc.setText(friend.getSignature());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so inserts or
                // removals above the row don't send the wrong friend. NO_POSITION means the row is
                // leaving, and the tap is dropped.
                int index = holder.getAdapterPosition();
                if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(friends.get(index), index);
                }
            }
        });
        if (!isSelf) {
            holder.follow.setVisibility(View.GONE);
            // The listener is cleared because holders are recycled; a holder last bound in self
            // mode would otherwise keep posting follow events.
            holder.follow.setOnClickListener(null);
            return;
        }
        // Relation 0: none, 1: they follow me, 2: I follow them, 3: both.
        final int relation = friend.getRelation();
        holder.follow.setVisibility(View.VISIBLE);
        // Relation 3 shows mutual follow, 2 shows followed, and 0 or 1 show the follow prompt.
        if (relation == 3) {
            holder.follow.setText("互相关注");
        } else if (relation == 2) {
            holder.follow.setText("已关注");
        } else {
            holder.follow.setText("+关注");
        }
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                int type = relation == 2 || relation == 3 ? 2 : 1;
                EventBus.getDefault().post(new HistoryRecordEvent(HistoryRecordEvent.Type.FOLLOW,
                        type, friend.getUid(), index));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView gender;
        ImageView level;
        TextView live;
        TextView desc;
        TextView follow;

        ViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_user_nickname);
            gender = (TextView) view.findViewById(R.id.tv_user_gender);
            level = (ImageView) view.findViewById(R.id.iv_user_level);
            live = (TextView) view.findViewById(R.id.tv_user_live);
            desc = (TextView) view.findViewById(R.id.tv_user_desc);
            follow = (TextView) view.findViewById(R.id.tv_user_action);
        }
    }
}
