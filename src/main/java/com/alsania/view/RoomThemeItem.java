/*
 * Shows a row of up to three room cards from room_theme_item_hall, each bound from one
 * AttentionRoomInfo. setRooms works out a square card size from the screen width, then for each of
 * the three slots either hides it or passes it to bindRoomItem. A room with a non-empty carousel
 * list gets a banner through bindCarousel. Any other room gets a full card with avatar, viewer
 * count, level, PK or corner-mark images, animated frames, text labels from bindTags and a click
 * that enters the room. tagId changes which badges appear, so setTagId must come before setRooms
 * to take effect.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mifeng.ui.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.adapter.BannerAdapter;
import com.alsania.adapter.BannerDelegate;
import com.alsania.image.ImageLoader2;
import com.alsania.resource.ResourceManager;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.GlideImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RoomThemeItem extends RelativeLayout {

    private Context context;
    /**
     * Only decides, inside setRooms, whether cards are sized as halves or thirds of the row.
     */
    private boolean compactMode;
    /**
     * Loaded once per instance from the assets and applied to the viewer count text.
     */
    private Typeface typeface;
    private AssetManager assets;

    public RoomThemeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.room_theme_item_hall, this, true);
        this.context = context;
        // Typeface.createFromAsset throws if the font asset cannot be found, so the font must be
        // present in assets.
        assets = context.getAssets();
        // 加载字体
        typeface = Typeface.createFromAsset(assets, "fonts/OSWALDREGULAR.TTF");
    }

    /**
     * Read only while binding: 10 turns on PK logos and win streaks instead of corner marks, and
     * 12 hides type-3 frame labels; it stays 0 until setTagId is called.
     */
    private int tagId;

    public RoomThemeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceType")
    private void bindRoomItem(int layoutId, AttentionRoomInfo room, int width, int height, int padding, boolean highLight) {
        RelativeLayout roomLayout = (RelativeLayout) findViewById(layoutId);
        // setRooms passes one value for both width and height, so each card is square; padding is
        // added only on the left and bottom.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        roomLayout.setLayoutParams(lp);
        roomLayout.setPadding(padding, 0, 0, padding);
        RelativeLayout rlNormalLayout = (RelativeLayout) roomLayout.findViewById(R.id.rl_normal_layout);
        RelativeLayout rlBgaLayout = (RelativeLayout) roomLayout.findViewById(R.id.rl_bga_layout);
        // A non-empty carousel list takes precedence over the single-room view. The two PK logos
        // are looked up on this card.
        if (room.getCarouselList() != null && room.getCarouselList().size() > 0) {
            rlNormalLayout.setVisibility(GONE);
            rlBgaLayout.setVisibility(VISIBLE);
            ImageView ivPkLogo = (ImageView) roomLayout.findViewById(R.id.iv_home_pk_logo);
            ImageView ivChunhyungPkLogo = (ImageView) roomLayout.findViewById(R.id.iv_home_chunhuang_pk_logo);
            ivPkLogo.setVisibility(View.GONE);
            ivChunhyungPkLogo.setVisibility(View.GONE);
            // This branch sets no click listener, view tag or text labels.
            bindCarousel(roomLayout, room);
        } else {
            rlNormalLayout.setVisibility(VISIBLE);
            rlBgaLayout.setVisibility(GONE);
            ImageView ivPkLogo = (ImageView) roomLayout.findViewById(R.id.iv_home_pk_logo);
            ImageView ivChunhyungPkLogo = (ImageView) roomLayout.findViewById(R.id.iv_home_chunhuang_pk_logo);
            // With tagId 10, a video PK room shows the second PK logo and any other room the
            // first; otherwise both stay hidden.
            if (tagId == 10) {
                if (room.getIsVideoPk() == 1) {
                    ivPkLogo.setVisibility(View.GONE);
                    ivChunhyungPkLogo.setVisibility(View.VISIBLE);
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) ivChunhyungPkLogo.getLayoutParams();
                    // Centres the logo vertically, less 10 px. Example: card height 345 and logo
                    // height 100 give (345 - 100 - 10) / 2 = 117.
                    int topMargin = (height - marginLayoutParams.height - 10) / 2;
                    marginLayoutParams.topMargin = topMargin;
                    ivChunhyungPkLogo.setImageResource(R.drawable.icon_home_chunhuang_pk);
                } else {
                    ivPkLogo.setVisibility(View.VISIBLE);
                    ivChunhyungPkLogo.setVisibility(View.GONE);
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) ivPkLogo.getLayoutParams();
                    int topMargin = (height - marginLayoutParams.height - 10) / 2;
                    marginLayoutParams.topMargin = topMargin;
                    ivPkLogo.setImageResource(R.drawable.icon_home_pk);
                }

            } else {
                ivPkLogo.setVisibility(View.GONE);
                ivChunhyungPkLogo.setVisibility(View.GONE);
            }
            ImageView ivAnchorHeader = (ImageView) roomLayout.findViewById(R.id.iv_room_list_anchor_avatar);
            ImageView ivAnchorGrade = (ImageView) roomLayout.findViewById(R.id.iv_room_list_anchor_grade);
            TextView live_status = (TextView) roomLayout.findViewById(R.id.iv_room_list_anchor_member_num);
            TextView nickname = (TextView) roomLayout.findViewById(R.id.iv_room_list_anchor_nickname);
            live_status.setTypeface(typeface);
            ImageView ivBottomBg = (ImageView) roomLayout.findViewById(R.id.iv_bottom_bg);
            GlideImageLoader.loadResource(context, R.drawable.hall_showroom_list_text_bg, DensityUtils.dp(10), ivBottomBg);
            ImageLoader2.loadRoundImageWithPlaceholder(context, room.big_avatar, DensityUtils.dp(10), R.drawable.defalt_big_image, R.drawable.defalt_big_image, ivAnchorHeader);
            // A live_status of 3 shows the replay label instead of a count.
            if (room.live_status == 3) {
                live_status.setText("回放");
            } else {
                // Counts from 10000 are shown in units of ten thousand with one decimal, e.g.
                // 12345 becomes 1.2345 and prints as 1.2 with the unit suffix; smaller counts
                // print as plain integers, e.g. 9876.
                if (room.member_num >= 10000) {
                    DecimalFormat df = new DecimalFormat(".0");
                    live_status.setText(df.format(room.member_num / 10000f) + "万");
                } else {
                    live_status.setText(room.member_num + "");
                }
            }
            GlideImageLoader.loadImageWithContext(context, room.level_url, ivAnchorGrade);
            if (highLight) {
                nickname.setText(room.nick_name);
            } else {
                nickname.setText(room.nick_name);
            }
            // All badge images start hidden on every bind, so a card rebound with a different room
            // keeps none of the previous room's badges.
            ImageView ivPkWinTimes =  roomLayout.findViewById(R.id.iv_pk_win_times);//连续胜利个数
            ivPkWinTimes.setVisibility(View.GONE);
            ImageView ivChunhuangPkLevel = (ImageView) roomLayout.findViewById(R.id.iv_chunhuang_pk_level);
            ivChunhuangPkLevel.setVisibility(View.GONE);
            ImageView ivChunhuangPkWinTimes = (ImageView) roomLayout.findViewById(R.id.iv_chunhuang_pk_win_times);
            ivChunhuangPkWinTimes.setVisibility(View.GONE);
            ImageView ivAnchorTag = (ImageView) roomLayout.findViewById(R.id.iv_room_list_anchor_tag);
            ivAnchorTag.setVisibility(View.GONE);
            if (tagId == 10) {
                // A video PK room with a streak uses the PK grade image and the streak image from
                // ResourceManager; otherwise a pkType 1 room with a streak gets the plain streak
                // image.
                if (room.getIsVideoPk() == 1 && room.getWinTimes() > 0) {
                    String pkGrade = room.getPkGradeImage();
                    String chunhuangPKWinTime = ResourceManager.getChunhuangPKWinningStreakUrl(room.getWinTimes());
                    GlideImageLoader.loadImageWithContext(context, pkGrade, ivChunhuangPkLevel);
                    GlideImageLoader.loadImageWithContext(context, chunhuangPKWinTime, ivChunhuangPkWinTimes);
                    ivChunhuangPkLevel.setVisibility(View.VISIBLE);
                    ivChunhuangPkWinTimes.setVisibility(View.VISIBLE);
                } else {
                    if (room.getPkType() == 1 && room.getWinTimes() > 0) {
                        String winTimeRul = ResourceManager.getPKWinningStreakUrl(room.getWinTimes());
                        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                        int widthPixels = outMetrics.widthPixels;
                        // Sized as 122/750 by 60/750 of the screen width; on a 1080 px screen that
                        // is 175 by 86 px after integer division.
                        ivPkWinTimes.getLayoutParams().width = widthPixels * 122 / 750;
                        ivPkWinTimes.getLayoutParams().height = widthPixels * 60 / 750;
                        GlideImageLoader.loadImageWithContext(context, winTimeRul, ivPkWinTimes);
                        ivPkWinTimes.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Outside tag 10 a corner mark is looked up by id. An empty URL leaves the tag
                // hidden; otherwise the tag is a square 180/750 of the screen width, 259 px on a
                // 1080 px screen.
                String cornerMarkUrl = ResourceManager.getCornerMarkUrl(room.getCornerMarkId());
                if (!TextUtils.isEmpty(cornerMarkUrl)) {
                    DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                    int widthPixels = outMetrics.widthPixels;
                    ivAnchorTag.getLayoutParams().width = widthPixels * 180 / 750;
                    ivAnchorTag.getLayoutParams().height = widthPixels * 180 / 750;
                    GlideImageLoader.loadImageWithContext(context, cornerMarkUrl, ivAnchorTag);
                    ivAnchorTag.setVisibility(View.VISIBLE);
                }
            }
            SVGAImageView svgaAvatar = (SVGAImageView) roomLayout.findViewById(R.id.iv_svga_avatar);
            SVGAImageView svgaLabel = (SVGAImageView) roomLayout.findViewById(R.id.iv_svga_label);
            SVGAImageView svgaTag = (SVGAImageView) roomLayout.findViewById(R.id.iv_svga_tag);
            // Frames also start hidden on each bind. Types 2, 3 and 5 drive the avatar, label and
            // tag animations, type 3 only when tagId is not 12; types 1 and 4 and any other value
            // show nothing. If several entries share a type, each one loads into the same view.
            svgaAvatar.setVisibility(GONE);
            svgaLabel.setVisibility(GONE);
            svgaTag.setVisibility(GONE);
            if (room.getFramePicList() != null && room.getFramePicList().size() > 0) {
                for (int i = 0; i < room.getFramePicList().size(); i++) {
                    if (room.getFramePicList().get(i).getType() == 1) {

                    } else if (room.getFramePicList().get(i).getType() == 2) {
                        svgaAvatar.setVisibility(VISIBLE);
                        ImageLoader2.loadImage(context, room.getFramePicList().get(i).getUrl(), svgaAvatar);
                    } else if (room.getFramePicList().get(i).getType() == 3) {
                        if (tagId != 12) {
                            svgaLabel.setVisibility(VISIBLE);
                            ImageLoader2.loadImage(context, room.getFramePicList().get(i).getUrl(), svgaLabel);
                        }
                    } else if (room.getFramePicList().get(i).getType() == 4) {

                    } else if (room.getFramePicList().get(i).getType() == 5) {
                        svgaTag.setVisibility(VISIBLE);
                        ImageLoader2.loadImage(context, room.getFramePicList().get(i).getUrl(), svgaTag);
                    }
                }
            } else {
                svgaAvatar.setVisibility(GONE);
                svgaTag.setVisibility(GONE);
                svgaLabel.setVisibility(GONE);
            }
            // The listener captures this room, and the view's tag is set to the same room object.
            roomLayout.setOnClickListener(new RoomClickListener(room));
            roomLayout.setTag(room);

            bindTags(roomLayout, room);
        }
    }

    /**
     * Fills three text labels from the room and hides each one that would be empty, so a rebind
     * can hide a label shown before.
     */
    private void bindTags(RelativeLayout roomLayout, AttentionRoomInfo room) {
        TextView tvType = (TextView) roomLayout.findViewById(R.id.tv_recommende_type);
        TextView tvTag = (TextView) roomLayout.findViewById(R.id.tv_tag);
        TextView tvFamily = (TextView) roomLayout.findViewById(R.id.tv_room_family);
        StringBuilder s = new StringBuilder();
        // One label is appended for each flag equal to 1, each followed by a space, so both flags
        // give two labels on one line.
        if (room.getRecommend() == 1) {
            s.append("推荐" + " ");
        }
        if (room.getHighRecommend() == 1) {
            s.append("优推" + " ");
        }
        if (TextUtils.isEmpty(s.toString())) {
            tvType.setVisibility(View.GONE);
        } else {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(s.toString());
        }
        if (TextUtils.isEmpty(room.getTag())) {
            tvTag.setVisibility(View.GONE);
        } else {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(room.getTag());
        }
        // Room id, family name and agent name are joined with spaces; after trimming, the line is
        // hidden only when every part renders as blank text.
        String family = room.getInterRoomid() + " " + room.getFamilyName()+ " " + room.getFamilyAgentName();
        if (!TextUtils.isEmpty(family.trim())) {
            tvFamily.setVisibility(View.VISIBLE);
            tvFamily.setText(family);
        } else {
            tvFamily.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter and delegate are attached on each bind.
     */
    private void bindCarousel(RelativeLayout roomLayout, AttentionRoomInfo room) {
        TextView tvTitle = (TextView) roomLayout.findViewById(R.id.tv_bga_title);

        tvTitle.setText(room.getCarouselDesc());
        ArrayList<AttentionRoomInfo> carouselList = room.getCarouselList();

        BGABanner banner = (BGABanner) roomLayout.findViewById(R.id.banner);
        banner.setAdapter(new BannerAdapter(getContext()));
        BannerDelegate bannerDelegate = new BannerDelegate(getContext());
        banner.setDelegate(bannerDelegate);

        // Auto-play is on only for two or more items; users cannot swipe and no page indicator is
        // shown.
        if (carouselList.size() > 1) {
            banner.setAutoPlayAble(true);
        } else {
            banner.setAutoPlayAble(false);
        }
        banner.setAllowUserScrollable(false);
        banner.setIndicatorVisibility(false);
        // The interval comes as a string from ResourceManager; a non-numeric value makes parseInt
        // throw NumberFormatException.
        banner.setAutoPlayInterval(Integer.parseInt(ResourceManager.getLunboInterval()));

        banner.setData(R.layout.layout_banner, carouselList, null);

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    public void setRooms(List<AttentionRoomInfo> rooms, boolean compactMode, boolean highLight) {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int width = outMetrics.widthPixels;
        int margin = DensityUtils.dp(context, 5);
        // Row width is the screen width less one margin on each side. Halves are (width - 3
        // margins) / 2 + margin and thirds are (width - 4 margins) / 3 + margin. With a 1080 px
        // screen and a 15 px margin, width 1050 gives 517 px compact and 345 px otherwise.
        width = width - margin * 2;
        this.compactMode = compactMode;
        int itemWidth = 0;
        if (compactMode) {
            itemWidth = (width - margin * 3) / 2 + margin;
        } else {
            itemWidth = (width - margin * 4) / 3 + margin;
        }
        // Exactly three slots, in layoutIds order: rooms beyond the third are ignored, and slots
        // without a room are set GONE.
        for (int i = 0; i < 3; i++) {
            View itemView = findViewById(layoutIds[i]);
            if (i < rooms.size()) {
                itemView.setVisibility(View.VISIBLE);
                AttentionRoomInfo room = rooms.get(i);
                bindRoomItem(layoutIds[i], room, itemWidth, itemWidth, margin, highLight);
            } else {
                itemView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Takes effect only on the next setRooms, since tagId is read while binding.
     */
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * The three card slots; slot i shows rooms.get(i).
     */
    private int layoutIds[] = {R.id.room_theme_rl1, R.id.room_theme_rl2, R.id.room_theme_rl3};

    private class RoomClickListener implements OnClickListener {
        private AttentionRoomInfo room;

        public RoomClickListener(AttentionRoomInfo room) {
            this.room = room;
        }

        @Override
        public void onClick(View v) {
            // Enters the room using the id, replay id, avatar and context map of the room captured
            // at bind time.
            AudioShowLauncher.enterRoomWithContext(context, room.roomid, room.replay_id, room.big_avatar, room.getContextMap());
        }
    }
}
