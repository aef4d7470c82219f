/*
 * Shows one row of the expanded gift ranking: medal, avatar, gift picture, nickname, count, level
 * icon and an optional live animation. It follows the same sequence as the top-three header. The
 * constructor inflates the layout, then looks up and restyles the children. setRank picks the
 * medal, and setData binds a RankUser and rewires the avatar tap. The tap passes the login and
 * agreement checks before opening CardActivity with the user's uid, reading getContext() each time
 * instead of a stored context.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.data.RankUser;
import com.alsania.image.ImageLoader2;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.ImageSizeListener;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.Utils;

/**
 * 描述:自定义ViewGroup，用于展示礼物榜展开条目
 */

public class RankingListGiftExpandItem extends RelativeLayout {
    private RelativeLayout childLayout;
    private ImageView rankImage;
    private ImageView giftImage;
    private TextView rankText;
    private TextView nameText;
    private TextView valueText;
    private ImageView levelIcon;
    private SVGAImageView liveStatus;

    private ImageLoader imageLoader;

    public RankingListGiftExpandItem(Context context) {
        this(context, null);
    }

    public RankingListGiftExpandItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so initViews always runs after the layout it searches
     * has been inflated.
     */
    public RankingListGiftExpandItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        initViews();
    }

    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.starrank_second_layout, this);
    }

    public void setExpanded(boolean expect){

    }

    /**
     * Index 0 takes the second-place medal and every other index the third-place one; the gift
     * header calls this with 0 and 1 for its two rows.
     */
    public void setRank(int ranking) {
        if (ranking == 0) {
            rankText.setBackgroundResource(R.drawable.icon_ranking_second_medal);
        } else {
            rankText.setBackgroundResource(R.drawable.icon_ranking_third_medal);
        }
    }

    /**
     * Each call overwrites every bound view and the avatar listener. The gift header calls it
     * again whenever another group's sub-list is loaded into the rows.
     */
    public void setData(final RankUser user) {
        valueText.setText(user.getRankValue()+"个");
        nameText.setText(user.getNickname());
        // Uses displayAvatar with no placeholder resources, unlike the top-three header's
        // loadAvatar call.
        ImageLoader2.displayAvatar(user.getAvatar(), rankImage);
        imageLoader.displayImage(user.getGiftImage(), giftImage);
        // A credit URL for which indexOfMark returns -1 is loaded unchanged; any other is
        // converted by toMarkUrl and loaded with an ImageSizeListener on the level icon.
        if (Utils.indexOfMark(user.getCreditUrl()) != -1) {
            imageLoader.displayImage(Utils.toMarkUrl(user.getCreditUrl()), levelIcon, new ImageSizeListener(levelIcon));
        } else {
            imageLoader.displayImage(user.getCreditUrl(), levelIcon);
        }
        // The listener captures the bound user, and each setData call replaces it, so the tap
        // always targets the latest user.
        rankImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A true result from startDefault ends the tap here; the card opens only when it
                // is false and isAgreed is true. The cast needs an Activity context.
                if (LoginListDialogActivity.startDefault((Activity) RankingListGiftExpandItem.this.getContext())) {
                } else {
                    boolean islogin = LoginChecker.isAgreed();
                    if (!islogin) {
                        // The empty callback means this path never goes on to open the card.
                        LoginChecker.showPrivacyIfNeeded((Activity) RankingListGiftExpandItem.this.getContext(),
                                new LoginChecker.LoginCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                    }
                                });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass((RankingListGiftExpandItem.this.getContext()), CardActivity.class);
                        Bundle bundle = new Bundle();
                        // The uid travels to CardActivity under the key "id".
                        bundle.putInt("id", user.getUid());
                        intent.putExtras(bundle);
                        RankingListGiftExpandItem.this.getContext().startActivity(intent);
                    }
                }
            }
        });
        //显示或隐藏直播状态动画
        if (user.getRoleType() == 1 && user.getLiveStatus() == 1) {
            liveStatus.setVisibility(VISIBLE);
            ImageLoader2.loadSvga(getContext(), "top3_living.svga", liveStatus);
        } else {
            liveStatus.setVisibility(GONE);
            ImageLoader2.clearSvga(liveStatus);
        }
    }

    private void initViews() {
        imageLoader = ImageLoader.getInstance(getContext());
        childLayout = findViewById(R.id.rl_child);
        rankImage = findViewById(R.id.iv_anchor_rank_img);
        giftImage = findViewById(R.id.iv_anchor_rank_gift);
        rankText = findViewById(R.id.iv_anchor_rank_ranking);
        nameText = findViewById(R.id.iv_anchor_rank_name);
        levelIcon = findViewById(R.id.iv_anchor_rank_lev);
        valueText = findViewById(R.id.iv_anchor_rank_value);
        // The shared row layout is restyled here: its background is removed and the name and value
        // text are forced to white, overriding what the layout sets.
        childLayout.setBackgroundDrawable(null);
        nameText.setTextColor(Color.WHITE);
        valueText.setTextColor(Color.WHITE);

        liveStatus = findViewById(R.id.svga_child_livestatus);
    }
}
