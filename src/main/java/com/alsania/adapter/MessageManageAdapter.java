/*
 * Shows one row per member with avatar, nickname and a checkbox that is checked when push is 1.
 * Tapping the checkbox sends the member's uid, the new state as 1 or 0 and PUSH_TYPE to
 * MessageManageActivity.updateMemberPush. The adapter never writes the member's push field itself,
 * so a rebind shows the change only after the page updates the data and calls setData.
 */
package com.alsania.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.MemberBean;
import com.alsania.ui.MessageManageActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 推送管理：每个关注的主播一行，开关决定是否接收其开播推送，改动交给页面发请求（200038）。
 */
public class MessageManageAdapter extends BaseAdapter {
    /** The request type used by the push list, sent back with every change. */
    private static final int PUSH_TYPE = 4;

    /**
     * Held as the concrete activity because updateMemberPush is called on it.
     */
    private MessageManageActivity activity;
    private List<MemberBean> members;
    private LayoutInflater inflater;

    public MessageManageAdapter(MessageManageActivity activity, List<MemberBean> members) {
        this.activity = activity;
        this.members = members;
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<MemberBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept; views are looked up on every bind.
            convertView = inflater.inflate(R.layout.item_push_member, parent, false);
        }
        final MemberBean member = members.get(position);
        GlideImageLoader.loadRounded(member.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_push_avatar));
        ((TextView) convertView.findViewById(R.id.tv_push_nickname)).setText(member.getNickname());
        CheckBox pushSwitch = (CheckBox) convertView.findViewById(R.id.cb_push_switch);
        // push 1 means pushes from this member are on.
        pushSwitch.setChecked(member.getPush() == 1);
        // An OnClickListener rather than a checked-change listener, so the setChecked call during
        // binding sends nothing and only a user tap sends a request.
        pushSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state:
                // unchecking sends 0, checking sends 1.
                activity.updateMemberPush(member.getUid(), ((CheckBox) v).isChecked() ? 1 : 0, PUSH_TYPE);
            }
        });
        return convertView;
    }
}
