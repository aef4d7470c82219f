/*
 * Fills one BGABanner page per AttentionRoomInfo, loading the room's big avatar into the page
 * image and its nickname into the text.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mifeng.ui.R;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.utils.GlideImageLoader;

/**
 * 大厅轮播卡片的每一页：主播大图和昵称（页面布局 layout_banner）。
 */
public class BannerAdapter implements BGABanner.Adapter<View, AttentionRoomInfo> {
    private Context context;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void fillBannerItem(BGABanner banner, View itemView, AttentionRoomInfo room, int position) {
        // A null room leaves the page as it was.
        if (room == null) {
            return;
        }
        // No holder is kept, so the views are looked up on every fill.
        ImageView image = (ImageView) itemView.findViewById(R.id.iv_banner_image);
        TextView name = (TextView) itemView.findViewById(R.id.tv_banner_name);
        GlideImageLoader.loadImageWithContext(context, room.big_avatar, image);
        name.setText(room.nick_name);
    }
}
