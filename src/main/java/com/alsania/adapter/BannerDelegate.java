/*
 * Handles BGABanner page clicks by giving the clicked room's id, replay id, big avatar and context
 * map to AudioShowLauncher, which enters that room.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.ui.show.AudioShowLauncher;

/**
 * 点击大厅轮播卡片的某一页，进入该页的直播间。
 */
public class BannerDelegate implements BGABanner.Delegate<View, AttentionRoomInfo> {
    private Context context;

    public BannerDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void onBannerItemClick(BGABanner banner, View itemView, AttentionRoomInfo room, int position) {
        // Clicking a page that has no room does nothing.
        if (room == null) {
            return;
        }
        AudioShowLauncher.enterRoomWithContext(context, room.roomid, room.replay_id, room.big_avatar, room.getContextMap());
    }
}
