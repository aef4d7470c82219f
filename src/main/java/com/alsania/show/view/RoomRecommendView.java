/*
 * Builds the right-hand panel a viewer swipes in over a room and fills it from one GET request
 * sent from the constructor. The parsed map is checked for status 0. It then feeds activity
 * posters, chest box ids and two room lists: rooms the viewer follows and recommended rooms.
 * Poster taps resolve the link stored in the poster's tag into an intent. Room rows open another
 * room through the launcher. The close button only runs the listener the caller passes in, so
 * removing the panel is the caller's job.
 */
package com.alsania.show.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.RecommendAnchorInfo;
import com.alsania.show.bean.SlidePosterBean;
import com.alsania.show.bean.SlideRecommendAnchorParser;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Side panel the viewer swipes in from the right of a room: activity posters, chest games, the
 * followed rooms and recommended rooms. A room row enters that room; the close button calls the
 * given listener.
 */
public class RoomRecommendView extends RelativeLayout {
    /**
     * Serves as the context for inflating, for the request, for the loaded strings and for
     * launching another room.
     */
    private final AudioShowActivity activity;
    /**
     * The room the viewer is in now. A row for this same room ignores taps, so the viewer does not
     * re-enter it.
     */
    private final int roomId;
    private final LeftSlidePosterView posterView;
    private final LeftSlideChestBoxView chestBoxView;
    private final View followTitle;
    private final LinearLayout followList;
    private final View hotTitle;
    private final LinearLayout hotList;

    /**
     * The request starts before the constructor returns, so each new panel fetches its own data
     * once.
     */
    public RoomRecommendView(AudioShowActivity activity, AnchorBean anchor, int roomId, int recommendType,
                             View.OnClickListener closeListener) {
        super(activity);
        this.activity = activity;
        this.roomId = roomId;
        LayoutInflater.from(activity).inflate(R.layout.view_room_recommend, this, true);
        posterView = (LeftSlidePosterView) findViewById(R.id.lsp_recommend_posters);
        chestBoxView = (LeftSlideChestBoxView) findViewById(R.id.lcb_recommend_boxes);
        followTitle = findViewById(R.id.tv_recommend_follow_title);
        followList = (LinearLayout) findViewById(R.id.ll_recommend_follow);
        hotTitle = findViewById(R.id.tv_recommend_hot_title);
        hotList = (LinearLayout) findViewById(R.id.ll_recommend_rooms);
        findViewById(R.id.iv_recommend_close).setOnClickListener(closeListener);
        // Both titles stay hidden until fillRooms finds a non-empty list, so an empty section
        // shows neither a title nor rows.
        followTitle.setVisibility(GONE);
        hotTitle.setVisibility(GONE);
        // Set before any poster is added; each poster carries its link in its tag.
        posterView.setOnPosterClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that follows the last one too closely, so one double tap cannot open
                // the link twice.
                if (Utils.isFastClick()) {
                    return;
                }
                // The tag is read as a String link. When parseIntent returns null, the tap does
                // nothing.
                Intent intent = DeepLinkUtils.parseIntent((String) v.getTag(), RoomRecommendView.this.activity);
                if (intent != null) {
                    DeepLinkUtils.startIntent(RoomRecommendView.this.activity, intent);
                }
            }
        });
        load(anchor, recommendType);
    }

    private void load(AnchorBean anchor, int recommendType) {
        RequestParams params = new RequestParams();
        params.put("roomid", roomId);
        // With no anchor, 0 is sent as anchor_uid.
        params.put("anchor_uid", anchor == null ? 0 : anchor.getAnchor_uid());
        params.put("recommendType", recommendType);
        // The room id goes both into the path and into the roomid parameter.
        String url = HttpRequest2.buildUrl("v2/yrooms/" + roomId + "/slide", 1);
        new HttpRequest2(url, params, new SlideRecommendAnchorParser(), activity).get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // Any result that is not a HashMap, null included, leaves the panel as the
                // constructor built it.
                if (result instanceof HashMap) {
                    show((HashMap<Object, Object>) result);
                }
            }
        });
    }

    private void show(HashMap<Object, Object> result) {
        Object status = result.get(ApiConfig.statusCodeKey);
        // A missing status, a status that is not an Integer, or any non-zero status leaves every
        // section unchanged.
        if (!(status instanceof Integer) || (Integer) status != 0) {
            return;
        }
        Object posters = result.get("posterList");
        if (posters instanceof List) {
            // The posters are copied into a new ArrayList before the poster view receives them.
            posterView.setPosters(new ArrayList<SlidePosterBean>((List<SlidePosterBean>) posters));
        }
        Object boxIds = result.get("boxIdList");
        if (boxIds instanceof List) {
            // The chest box view is made visible only when a box id list is present. Without one,
            // it keeps the visibility the layout gives it.
            chestBoxView.setVisibility(VISIBLE);
            chestBoxView.showBoxItems(new ArrayList<String>((List<String>) boxIds));
        }
        // An absent key yields null, which fillRooms treats like an empty list and hides that
        // section's title.
        fillRooms(followTitle, followList, (List<RecommendAnchorInfo>) result.get("followRooms"));
        fillRooms(hotTitle, hotList, (List<RecommendAnchorInfo>) result.get("recommendRooms"));
    }

    private void fillRooms(View title, LinearLayout list, List<RecommendAnchorInfo> rooms) {
        // Clears old rows first, so a second fill replaces the rows instead of adding to them.
        list.removeAllViews();
        if (rooms == null || rooms.isEmpty()) {
            title.setVisibility(GONE);
            return;
        }
        title.setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final RecommendAnchorInfo room : rooms) {
            View row = inflater.inflate(R.layout.item_room_recommend, list, false);
            ((TextView) row.findViewById(R.id.tv_recommend_name)).setText(room.getNickname());
            TextView status = (TextView) row.findViewById(R.id.tv_recommend_status);
            // A live_status of 1 shows the living label, two spaces and the member count (for 35
            // members: label + "  35"). Any other value shows the resting label.
            if (room.getLive_status() == 1) {
                status.setText(activity.getString(R.string.room_recommend_living) + "  " + room.getMember_num());
            } else {
                status.setText(R.string.room_recommend_resting);
            }
            GlideImageLoader.loadRounded(room.getAvatar(), (ImageView) row.findViewById(R.id.iv_recommend_avatar));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastClick() || room.getRoomid() == roomId) {
                        return;
                    }
                    AudioShowLauncher.enterRoomWithAvatar(activity, room.getRoomid(), room.getBig_avatar());
                }
            });
            // Each row spans the full width of the list and is only as tall as its content.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
