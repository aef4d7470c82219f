/*
 * Binds legion join applications to rows of rounded avatar, nickname, application time, and either
 * a result label or the two decision buttons. The page passes one click listener at construction.
 * Both buttons of every pending row share it, so the page tells the buttons apart by view and
 * reads the application from the tag. setData replaces the list and redraws, and a null list gives
 * no rows.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.ArmyApproveAddBean;
import com.alsania.utils.GlideImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 军团入团申请列表。待审核的申请显示"拒绝"和"通过"按钮，按钮的 tag 是该条申请，点击交给页面处理。
 */
public class ArmyApproveAdapter extends BaseAdapter {
    private List<ArmyApproveAddBean> applies;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * One formatter, shared by all rows, gives year-month-day hour:minute for the application
     * time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public ArmyApproveAdapter(Context context, List<ArmyApproveAddBean> applies, View.OnClickListener clickListener) {
        this.applies = applies;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ArmyApproveAddBean> applies) {
        this.applies = applies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applies == null ? 0 : applies.size();
    }

    @Override
    public Object getItem(int position) {
        return applies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_army_apply, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_apply_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_apply_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_apply_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_apply_status);
            holder.reject = (Button) convertView.findViewById(R.id.button_item_army_approveadd_no);
            holder.approve = (Button) convertView.findViewById(R.id.button_item_army_approveadd_yes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArmyApproveAddBean apply = applies.get(position);
        GlideImageLoader.loadRounded(apply.getAvatar(), holder.avatar);
        holder.nickname.setText(apply.getUserNickName());
        // The application date is in seconds and is scaled by 1000L, in long arithmetic, to the
        // milliseconds Date takes.
        holder.time.setText(dateFormat.format(new Date(apply.getApplyDate() * 1000L)));
        // Status 0 is still under review; 1 was approved and 2 rejected.
        if (apply.getStatus() == 0) {
            holder.status.setVisibility(View.GONE);
            holder.reject.setVisibility(View.VISIBLE);
            holder.approve.setVisibility(View.VISIBLE);
            // Tags and listeners are set again on every bind because a recycled row still carries
            // the application it showed before.
            holder.reject.setTag(apply);
            holder.approve.setTag(apply);
            holder.reject.setOnClickListener(clickListener);
            holder.approve.setOnClickListener(clickListener);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            // Any status other than 0 and 1 shows the rejected text.
            holder.status.setText(apply.getStatus() == 1 ? "已通过" : "已拒绝");
            // Hidden buttons keep their old tag and listener, but a view that is gone takes no
            // clicks.
            holder.reject.setVisibility(View.GONE);
            holder.approve.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView time;
        TextView status;
        Button reject;
        Button approve;
    }
}
