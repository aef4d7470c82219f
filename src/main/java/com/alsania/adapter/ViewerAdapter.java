/*
 * Binds audience entries to the shared user-row layout, showing avatar, nickname, gender sign and
 * a "Lv." line in the description slot.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.AudienceInfo;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 直播间观众列表：头像、昵称、性别和等级。点击由列表页处理。
 */
public class ViewerAdapter extends BaseAdapter {
    private List<AudienceInfo> viewers;
    private LayoutInflater inflater;

    /**
     * The list is held as given and this class has no setter, so a different list needs a new
     * adapter.
     */
    public ViewerAdapter(Context context, List<AudienceInfo> viewers) {
        this.viewers = viewers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return viewers == null ? 0 : viewers.size();
    }

    @Override
    public Object getItem(int position) {
        return viewers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_row, parent, false);
            // Hidden once at inflation: no bind here shows the level icon, so recycled rows need
            // no reset.
            convertView.findViewById(R.id.iv_user_level).setVisibility(View.GONE);
        }
        // Reads the public fields directly. Level 5 shows as "Lv.5", gender 1 as the male sign,
        // and any other gender as the female sign.
        AudienceInfo viewer = viewers.get(position);
        GlideImageLoader.loadRounded(viewer.avatar, (ImageView) convertView.findViewById(R.id.iv_user_avatar));
        ((TextView) convertView.findViewById(R.id.tv_user_nickname)).setText(viewer.nickname);
        ((TextView) convertView.findViewById(R.id.tv_user_gender)).setText(viewer.gender == 1 ? "♂" : "♀");
        ((TextView) convertView.findViewById(R.id.tv_user_desc)).setText("Lv." + viewer.level);
        return convertView;
    }
}
