/*
 * Shows the user's gift log, one row per GiftNotice. Each row has the other user's avatar, a
 * nickname line worded by direction, the time, and the gift image with its name and count. The
 * anchor uid given at construction marks which user gets the (主播) suffix. Tapping an avatar opens
 * CardActivity for that user's uid under the "id" extra.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.GiftNotice;
import com.alsania.ui.CardActivity;
import com.alsania.utils.GlideImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 礼物记录：对方、礼物和数量、时间。对方是当前主播时昵称后标"主播"；点击头像打开对方名片。
 */
public class GiftNoticeAdapter extends BaseAdapter {
    private List<GiftNotice> notices;
    private Context context;
    /**
     * Compared with each notice's uid; a match appends (主播) to the nickname.
     */
    private int anchorUid;
    private LayoutInflater inflater;
    /**
     * One formatter per adapter, month-day hour:minute in the device's default time zone. The time
     * line below multiplies the seconds dateline by 1000 to get the milliseconds that Date
     * expects.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public GiftNoticeAdapter(List<GiftNotice> notices, Context context, int anchorUid) {
        this.notices = notices;
        this.context = context;
        this.anchorUid = anchorUid;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every view below is written again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gift_notice, parent, false);
        }
        final GiftNotice notice = notices.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_notice_avatar);
        GlideImageLoader.loadRounded(notice.getAvatar(), avatar);
        // For nickname "Amy" with a uid equal to anchorUid, the name becomes "Amy(主播)". The next
        // line then shows "送给 Amy(主播)" for a sent gift or "Amy(主播) 送出" for a received one.
        String name = notice.getNickname() + (notice.getUid() == anchorUid ? "(主播)" : "");
        ((TextView) convertView.findViewById(R.id.tv_notice_nickname)).setText(notice.isSent() ? "送给 " + name : name + " 送出");
        ((TextView) convertView.findViewById(R.id.tv_notice_time)).setText(timeFormat.format(new Date(notice.getDateline() * 1000L)));
        // The gift line after this reads name plus " x" plus count; for example, a count of 3
        // shows "玫瑰 x3".
        GlideImageLoader.loadImageWithContext(context, notice.getGiftImage(), (ImageView) convertView.findViewById(R.id.iv_notice_gift));
        ((TextView) convertView.findViewById(R.id.tv_notice_gift)).setText(notice.getGiftName() + " x" + notice.getCount());
        // Only the avatar is clickable, and it gets a new listener on each bind so a recycled row
        // opens the user it now shows.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CardActivity.class);
                // The uid goes in as an int extra under the key "id".
                intent.putExtra("id", notice.getUid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
