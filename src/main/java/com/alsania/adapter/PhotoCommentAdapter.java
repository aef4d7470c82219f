/*
 * Binds photo comments, prefixing replies with the name they answer and showing the dateline, in
 * Unix seconds, as month-day hour:minute. The viewer's uid is read once from AppPreferences when
 * the adapter is built and compared with each comment's uid and with ownerUid: a tap on someone
 * else's comment opens AddPhotoCommentActivity addressed to that commenter, and a long press is
 * wired only for the photo's owner or the comment's author. Confirming deletion queues a
 * TaskRequest with code 10065 through the activity, which is also the task's callback, so the list
 * itself is not changed here.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.PhotoComment;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.photo.AddPhotoCommentActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 照片评论列表。点击一条评论回复评论人；照片主人或评论人自己长按可删除（请求 10065，结果由页面处理）。
 */
public class PhotoCommentAdapter extends BaseAdapter {
    /**
     * A BaseActivity because it both queues the delete task and receives its result.
     */
    private BaseActivity activity;
    private List<PhotoComment> comments;
    private int photoId;
    /**
     * The photo owner's uid; it is sent as "fuid" with a reply and lets the owner delete any
     * comment.
     */
    private int ownerUid;
    /**
     * Not read here; passed on unchanged in the reply intent and in the delete request.
     */
    private int type;
    /**
     * Read once, so comparisons use the uid that was logged in when the adapter was created.
     */
    private int myUid;
    private LayoutInflater inflater;
    /**
     * Held in a field so one formatter serves every row instead of one per bind.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public PhotoCommentAdapter(BaseActivity activity, List<PhotoComment> comments, int photoId, int ownerUid, int type) {
        this.activity = activity;
        this.comments = comments;
        this.photoId = photoId;
        this.ownerUid = ownerUid;
        this.type = type;
        myUid = AppPreferences.loadLoginInfo(activity).getUserId();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_comment_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhotoComment comment = comments.get(position);
        GlideImageLoader.loadRounded(comment.getAvatar(), holder.avatar);
        holder.nickname.setText(comment.getNickname());
        // A reply names the user it answers, e.g. "回复 小明: 谢谢".
        if (comment.getReplyUid() != 0) {
            holder.content.setText("回复 " + comment.getReplyNickname() + ": " + comment.getContent());
        } else {
            holder.content.setText(comment.getContent());
        }
        // The dateline is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so the product cannot overflow an int.
        holder.time.setText(timeFormat.format(new Date(comment.getDateline() * 1000L)));
        // The avatar takes its own taps to the commenter's card, so those taps do not start a
        // reply.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", comment.getUid());
                activity.startActivity(intent);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the viewer's own comment does nothing, since nobody replies to
                // themselves.
                if (comment.getUid() == myUid) {
                    return;
                }
                // The reply screen gets the photo, its owner and the user being answered, whose
                // nickname is used as the reply target.
                Intent intent = new Intent(activity, AddPhotoCommentActivity.class);
                intent.putExtra("pid", photoId);
                intent.putExtra("type", type);
                intent.putExtra("fuid", ownerUid);
                intent.putExtra("buid", comment.getUid());
                intent.putExtra("bnickname", comment.getNickname());
                activity.startActivity(intent);
            }
        });
        // Set or cleared on every bind so a recycled row does not keep the delete option of the
        // comment it showed before.
        if (myUid == ownerUid || myUid == comment.getUid()) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(comment);
                    // Returning true consumes the long press, so the row's reply click does not
                    // fire as well.
                    return true;
                }
            });
        } else {
            convertView.setOnLongClickListener(null);
        }
        return convertView;
    }

    /**
     * Shows a confirm dialog and, only when accepted, sends the delete request for this comment.
     */
    private void confirmDelete(final PhotoComment comment) {
        Utils.showCustomDialog(activity, null, "确定删除这条评论吗？", "取消", Color.parseColor("#999999"),
                "删除", Color.parseColor("#ff5a8c"), new UserActionListener() {
                    @Override
                    public void userAction(boolean accepted) {
                        // Cancelling leaves everything as it was; no request is sent.
                        if (!accepted) {
                            return;
                        }
                        HashMap<Object, Object> params = new HashMap<>();
                        params.put("id", comment.getCommentId());
                        params.put("pid", photoId);
                        params.put("type", type);
                        // The activity both runs the task and handles its result.
                        activity.addTask(new TaskRequest(10065, params), activity);
                    }
                }, true);
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
        TextView time;
    }
}
