/*
 * Binds each DiscussItem to a recycled item_comment row through a ViewHolder tag: avatar,
 * nickname, content, time and, when there is one, the photo. Each bind sets two click listeners.
 * The avatar opens CardActivity for the commenter, and the whole row opens PhotoCommentsActivity
 * for the photo. setItems replaces the list and redraws, and a null list shows no rows.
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
import com.alsania.data.DiscussItem;
import com.alsania.ui.CardActivity;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.GlideImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * "评论我的"通知列表：评论人、评论内容、时间和被评论的照片。点击进入该照片的评论页，点击头像打开评论人名片。
 */
public class DiscussAdapter extends BaseAdapter {
    private Context context;
    private List<DiscussItem> items;
    private LayoutInflater inflater;
    /**
     * Shows month-day hour:minute, without the year.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public DiscussAdapter(Context context, List<DiscussItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Uses the given list as it is and redraws every row.
     */
    public void setItems(List<DiscussItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row, so the lookups run once per inflated view; otherwise
        // the holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_comment_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_comment_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DiscussItem item = items.get(position);
        GlideImageLoader.loadRounded(item.getAvatar(), holder.avatar);
        holder.nickname.setText(item.getNickname());
        holder.content.setText(item.getContent());
        // Dateline is in seconds, and multiplying by 1000L gives milliseconds as a long. For
        // example, 2,000,000 seconds becomes 2,000,000,000 ms, which would overflow an int.
        holder.time.setText(timeFormat.format(new Date(item.getDateline() * 1000L)));
        // The photo is hidden when there is no URL and made visible again when there is one, since
        // rows are recycled.
        if (TextUtils.isEmpty(item.getPhotoUrl())) {
            holder.photo.setVisibility(View.GONE);
        } else {
            holder.photo.setVisibility(View.VISIBLE);
            GlideImageLoader.loadImageWithContext(context, item.getPhotoUrl(), holder.photo);
        }
        // New listeners on each bind capture this row's item, so a recycled view never opens the
        // previous commenter or photo.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CardActivity.class);
                // The commenter's uid goes under the "id" key.
                intent.putExtra("id", item.getUid());
                context.startActivity(intent);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commented photo is the user's own, so the owner is the logged-in user.
                Intent intent = new Intent(context, PhotoCommentsActivity.class);
                // The extras are "pid" for the photo id, "fuid" and "fnickname" for the owner, and
                // "imageurl" for the photo shown. Login info is loaded separately for the uid and
                // for the nickname.
                intent.putExtra("pid", item.getPhotoId());
                intent.putExtra("fuid", AppPreferences.loadLoginInfo(context).getUserId());
                intent.putExtra("fnickname", AppPreferences.loadLoginInfo(context).getNickname());
                intent.putExtra("imageurl", item.getPhotoUrl());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Child views of one comment row, looked up once per inflated row.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
        TextView time;
        ImageView photo;
    }
}
