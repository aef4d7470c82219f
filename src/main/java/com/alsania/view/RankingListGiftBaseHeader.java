/*
 * Shows one top-three entry of the gift ranking: a rank frame around the avatar, the gift picture
 * and count, the nickname, a level icon and an optional live animation. Construction inflates the
 * layout first and then looks up the child views. setRank picks the frame, and setData fills
 * everything else and rewires the avatar tap on every call. A tap on the avatar goes through the
 * login and agreement checks before opening CardActivity with the user's uid.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * 描述:自定义ViewGroup，用于展示礼物榜单项条目头部
 */

public class RankingListGiftBaseHeader extends RelativeLayout {
    private RelativeLayout avatarLayout;
    private View avatarForeground;

    private ImageView giftPic;
    private ImageView avatar;
    private TextView giftNum;
    private TextView giftName;
    /**
     * Cached from getContext() in initViews and used to load images and start CardActivity.
     */
    private Context context;
    private ImageLoader imageLoader;
    private ImageView levelIcon;
    private SVGAImageView liveStatus;


    public RankingListGiftBaseHeader(Context context) {
        this(context, null);
    }

    public RankingListGiftBaseHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every creation path inflates before looking up
     * children; swapping the two calls would leave every view field null.
     */
    public RankingListGiftBaseHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        initViews();
    }

    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_gift_base_layout, this);
    }

    /**
     * Index 0 gets the first-place frame and 1 the second; any other value, for example 2 or 7,
     * falls back to the third-place frame.
     */
    public void setRank(int ranking) {
        if (ranking == 0) {
            avatarForeground.setBackgroundResource(R.drawable.icon_ranking_list_first);
        } else if (ranking == 1) {
            avatarForeground.setBackgroundResource(R.drawable.icon_ranking_list_second);
        } else {
            avatarForeground.setBackgroundResource(R.drawable.icon_ranking_list_third);
        }
    }

    public void setData(final RankUser user) {
        imageLoader.displayImage(user.getGiftImage(), giftPic);//设置礼物图片
        // The rank value is shown with the count suffix appended, so 12 is displayed as 12
        // followed by that suffix.
        giftNum.setText(user.getRankValue() + "个");
        giftName.setText(user.getNickname());
        ImageLoader2.loadAvatar(context, user.getAvatar(), R.drawable.ranking_list_default_avatar_bg, R.drawable.ranking_list_default_avatar_bg, avatar);
        // When Utils.indexOfMark returns -1 the credit URL is loaded as it is; otherwise the URL
        // from Utils.toMarkUrl is loaded with an ImageSizeListener attached to the level icon.
        if (Utils.indexOfMark(user.getCreditUrl()) != -1) {
            imageLoader.displayImage(Utils.toMarkUrl(user.getCreditUrl()), levelIcon, new ImageSizeListener(levelIcon));
        } else {
            imageLoader.displayImage(user.getCreditUrl(), levelIcon);
        }
        // setOnClickListener replaces the listener on every setData call, and this one captures
        // the given user, so a tap opens the card of the most recently bound user.
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When startDefault returns true the tap does nothing more here; the card opens
                // only when it returns false and isAgreed is true. The cast requires the view to
                // be hosted in an Activity context.
                if (LoginListDialogActivity.startDefault((Activity) RankingListGiftBaseHeader.this.getContext())) {
                } else {
                    boolean islogin = LoginChecker.isAgreed();
                    if (!islogin) {
                        // The callback ignores its result, so nothing in this path goes on to open
                        // the card.
                        LoginChecker.showPrivacyIfNeeded((Activity) RankingListGiftBaseHeader.this.getContext(),
                                new LoginChecker.LoginCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                    }
                                });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, CardActivity.class);
                        Bundle bundle = new Bundle();
                        // CardActivity receives the uid under the key "id".
                        bundle.putInt("id", user.getUid());

                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });
        //显示或隐藏直播状态动画
        if (user.getRoleType() == 1 && user.getLiveStatus() == 1) {
            liveStatus.setVisibility(VISIBLE);
            ImageLoader2.loadSvga(context, "top3_living.svga", liveStatus);
        } else {
            liveStatus.setVisibility(GONE);
            ImageLoader2.clearSvga(liveStatus);
        }
    }

    /**
     * Every lookup here depends on initLayout having inflated the children first.
     */
    private void initViews() {
        context = getContext();
        imageLoader = ImageLoader.getInstance(context);
        avatarForeground = findViewById(R.id.view_avatar_fg);
        giftPic = findViewById(R.id.iv_gift_pic);
        avatarLayout = findViewById(R.id.rl_avatar);
        avatar = findViewById(R.id.iv_avatar);
        giftNum = findViewById(R.id.tv_gift_num);
        giftName = findViewById(R.id.iv_gift_name);
        levelIcon = findViewById(R.id.iv_level);
        liveStatus = findViewById(R.id.svga_livestatus);
    }
}
